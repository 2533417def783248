package com.solsabex.framework.utils;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * 按动画当前值缩放View的高度
 */
final class AnimationUtils$1 implements ValueAnimator.AnimatorUpdateListener {
    View view;
    int targetHeight;

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animated value is a fraction of targetHeight. For example, 0.5 with 200 sets the
        // height to 100. Non-Float values throw ClassCastException.
        view.getLayoutParams().height = (int) (targetHeight * (Float) animator.getAnimatedValue());
    }
}
