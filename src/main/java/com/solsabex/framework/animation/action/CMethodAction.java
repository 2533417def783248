/*
 * Runs a callback on its first active update and then reports itself done, which makes it usable
 * as a one-shot step, for example inside a sequence.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

/**
 * use this action to perform a call back.
 */

public class CMethodAction extends CIntervalAction {

	private CMethodCallBack callback;
	private volatile boolean finished;

	@Override
	public void update(float delta) {
		super.update(delta);

		if (!active) {
			return;
		}
		
		// Any exception from the callback is swallowed, so the action still finishes.
		try {
			if(callback!=null)
				callback.call();
		} catch (Exception e) {

		}
		finished = true;
	}

	public synchronized void reset() {
		super.reset();
		finished = false;
	}

	/**
	 * Done depends only on the callback having run, not on elapsed time or the active flag.
	 */
	public boolean isDone() {
		return finished;
	}

	protected CMethodAction() {
		super(0);
	}

	public interface CMethodCallBack {
		public void call();
	}
}
