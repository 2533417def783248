package com.solsabex.framework.animation.action.base;

import com.solsabex.framework.animation.sprite.CActionNode;
import com.solsabex.framework.clientlog.LogUtil;

public class CAction {
	
	private static final String TAG = "CAction";

    protected CActionNode node;
	
	/**
	 * Actions start inactive. Subclasses return early from update until this is set true.
	 */
	protected volatile boolean active = false;

	public void update(float deltaTime) {
	}
	
	protected CAction() {
		LogUtil.debug(TAG, "init");
	}
	
	/**
	 * check if this action is done.
	 * for a interval action. you could also use this method to check if this is timed out.
	 */
	public boolean isDone() {
		// In the base class, any action that is not active counts as done.
		return !active;
	}
	
	public void reset() {
	}
	
	
}
