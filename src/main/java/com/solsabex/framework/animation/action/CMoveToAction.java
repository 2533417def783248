/*
 * Moves the node in a straight line from its position at the start to endPoint as the interval's
 * progress advances.
 */
package com.solsabex.framework.animation.action;

import android.graphics.Point;

import com.solsabex.framework.animation.action.base.CIntervalAction;

public class CMoveToAction extends CIntervalAction {

	private Point startPoint;
	private Point endPoint;

	@Override
	public void update(float delta) {
		// The first update only records the node's current position as the start. It skips
		// super.update, so the clock does not advance on that call.
		if (startPoint==null) {
			if (node == null) {
				return;
			}
			startPoint=new Point(node.getPosition());
			return;
		}
		super.update(delta);

		if (node == null || startPoint==null || !active || isDone()) {
			return;
		}

		float p = getProgress();
		int xMoved;
		int yMoved;
		int moveX, moveY;
		// Each branch works out the signed displacement per axis. E.g. start (100,50), end (40,90)
		// and p 0.5 give x 100-30=70 and y 50+20=70.
		if (endPoint.x < startPoint.x) {
			moveX = startPoint.x-endPoint.x;
			xMoved =(int) (startPoint.x-p * moveX);

			if (endPoint.y < startPoint.y) {
				moveY = startPoint.y-endPoint.y;
				yMoved = (int) (startPoint.y- moveY * p);
			} else {
				moveY = endPoint.y - startPoint.y;
				yMoved = (int) (startPoint.y + moveY * p);
			}
		} else {
			moveX = endPoint.x - startPoint.x;
			xMoved = (int) (startPoint.x + moveX * p);
			if (endPoint.y < startPoint.y) {
				moveY = startPoint.y-endPoint.y;
				yMoved = (int) (startPoint.y-p * moveY);
			} else {
				moveY = endPoint.y - startPoint.y;
				yMoved = (int) (startPoint.y + moveY * p);
			}
		}

		if (node!=null) {
			node.setPosition(new Point(xMoved, yMoved));
		}
		
	}
	
	public synchronized void reset() {
		super.reset();
	}

	protected CMoveToAction() {
		super(0);
	}
}
