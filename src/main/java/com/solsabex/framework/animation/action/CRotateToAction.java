/*
 * Rotates the node away from startAngle as the interval progresses and fixes it at the final angle
 * once the action is done.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

public class CRotateToAction extends CIntervalAction {

	private int startAngle;
	private int endAngle;

	@Override
	public void update(float delta) {
		super.update(delta);

		if (active && node != null && !isDone()) {
			float p = getProgress();
			// endAngle is scaled as the amount to turn, not as an absolute angle, e.g. start 90,
			// end 180 and p 0.5 give 180.
			int targetAngle = (int) (endAngle * p);
			node.setRotation(startAngle + targetAngle);
		}else if (active && node != null && isDone()) {
			// Once the action is done, the node snaps to startAngle + endAngle.
			node.setRotation(startAngle+endAngle);
		}
	}

	protected CRotateToAction() {
		super(0);
	}
}
