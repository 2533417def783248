package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

public class CScaleToAction extends CIntervalAction {

	private float startScaleX;
	private float startScaleY;
    private float endScaleX;
    private float endScaleY;
	
	@Override
	public void update(float delta) {
		super.update(delta);
		
		if (!active || node == null || isDone()) {
			return;
		}
        
		float p = getProgress();
        // At p 0 this is endScale and at p 1 it is startScale. E.g. end 2, start 1 and p 0.25 give
        // 1.75.
        float targetScaleX = endScaleX + (startScaleX-endScaleX)*p;
        float targetScaleY = endScaleY + (startScaleY-endScaleY)*p;
		node.setScale(targetScaleX, targetScaleY);
	}
	

	protected CScaleToAction() {
		super(0);
	}

}
