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
        // At p 0 this is startScale and at p 1 it is endScale. E.g. start 1, end 2 and p 0.25 give
        // 1.25.
        float targetScaleX = startScaleX + (endScaleX-startScaleX)*p;
        float targetScaleY = startScaleY + (endScaleY-startScaleY)*p;
		node.setScale(targetScaleX, targetScaleY);
	}
	

	protected CScaleToAction() {
		super(0);
	}

}
