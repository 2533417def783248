/*
 * Fades the node's alpha from startAlpha toward endAlpha as the interval's progress advances,
 * clamping each value to the 0–255 range before applying it.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

public class CAlphaToAction extends CIntervalAction {

	private int startAlpha;
	private int endAlpha;

	@Override
	public void update(float delta) {
		super.update(delta);
		if (!active || node == null || isDone()) {
			return;
		}
		 float p = getProgress();
		 // Linear blend that is truncated to int, e.g. start 0, end 200 and p 0.5 give 100.
		 int targetAlpha = (int) ((endAlpha - startAlpha) * p) + startAlpha;
		 if (targetAlpha<0) {
		 	targetAlpha = 0;
		 }else if (targetAlpha>255) {
		 	targetAlpha = 255;
		 }
		 node.setAlpha(targetAlpha);
	}

	protected CAlphaToAction() {
		super(0);
	}

	
}
