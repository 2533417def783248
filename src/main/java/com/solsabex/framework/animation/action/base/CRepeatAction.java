/*
 * Replays a single interval action by resetting it each time it completes, either a fixed number
 * of times or without end.
 */
package com.solsabex.framework.animation.action.base;

public class CRepeatAction extends CAction {
	
	private CIntervalAction action;
	private int times; //-1: forever
	private volatile int  count;
	
	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		
		if (!active || action==null || action==null) {
			return;
		}
		
		action.update(deltaTime);
		
		if (action.isDone()) {
			// With times 2 the first completion raises count to 1 and the second raises it to 2,
			// after which isDone is true. When times is zero or negative, the child is restarted
			// on every completion.
			if (times>0) {
				if (count < times) {
					count++;
					action.reset();
				}
			}else {
				action.reset();
			}
		}
	}
	
	@Override
	public void reset() {
		count = 0;
		if (action!=null) {
			action.reset();
		}
	}
	
	@Override
	public boolean isDone() {
		// Only a negative times never finishes. With times 0 the action counts as done at once.
		if (times <0) {
			return false;
		}else {
			return count>=times;
		}
	}

}
