package com.solsabex.framework.animation.action.base;

public class CFiniteTimeAction extends CAction {
	
	/**
	 * Total run time, in the same units as the delta passed to update.
	 */
	protected float duration;

	protected CFiniteTimeAction(float duration) {
		this.duration = duration;
	}

	/**
	 * if this action is a interval action. this method will return the duration
	 * time.
	 */
	public float getDuration() {
		return duration;
	}

}
