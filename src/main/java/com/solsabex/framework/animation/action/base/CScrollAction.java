/*
 * Scroll step that forwards a new target to scroll only when that target differs from the previous
 * one.
 */
package com.solsabex.framework.animation.action.base;

import android.graphics.Point;

public class CScrollAction extends CAction {
	
	private int lastX;
	private int lastY;

    protected CScrollAction(){}

	@Override
	public void update(float deltaTime) {
	}

    public void scroll(Point start, int targetX, int targetY, int offsetX, int offsetY){}

	
	@Override
	public boolean isDone() {
		// The action never reports done, so a runner keeps it until it is removed some other way.
		return false;//ever return false.
	}

    public void scrollTo(float deltaTime, int targetX, int targetY, int offsetX, int offsetY){
        // lastX and lastY start at 0, so a first target of (0,0) triggers no scroll. The node must
        // be set when a target changes.
        if (targetX!=lastX || targetY!=lastY) {
            scroll(node.getPosition(), targetX, targetY, offsetX, offsetY);
            lastX = targetX;
            lastY = targetY;
        }
    }

	@Override
	public void reset() {
		super.reset();
	}
}
