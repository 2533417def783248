package com.solsabex.framework.animation.action.base;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class CIntervalAction extends CFiniteTimeAction {
	
	protected volatile Interpolator interpolator ;
	
	protected volatile float elapsed;
	
	/**
	 * whether or not this is the first frame for an action update
	 */
	protected volatile boolean first;
	
	protected CIntervalAction(float duration) {
		super(duration);
			
		interpolator = new LinearInterpolator();
		elapsed = 0f;
		first = true;
	}
	
	/**
	 * check if this action is done.
	 * for a interval action. you could also use this method to check if this is timed out.
	 */
	@Override
	public synchronized boolean isDone() {
		// Done once deactivated or once elapsed reaches duration. With duration 0 this holds from
		// the start.
		return super.isDone() || elapsed>=duration;
	}
	
	@Override
	public synchronized void reset() {
		elapsed = 0f;
		first = true;
	}
	
	public float getProgress() {	
		if (interpolator!=null) {
			// Progress is elapsed/duration run through the interpolator. With duration 0 the float
			// division gives NaN or infinity.
			return interpolator.getInterpolation(getElapsed()/getDuration());
		}else {
			return getElapsed() / getDuration();
		}
		
	}
	
	public float getElapsed() {
		return elapsed;
	}
	
	@Override
	public synchronized void update(float deltaTime) {
		super.update(deltaTime);
		
		// The first update after construction or reset counts as time zero, so its delta is
		// dropped.
		if (first) {
			first = false;
			elapsed = 0f;
		}else {
			elapsed += deltaTime;
		}
		
	}
	

}
