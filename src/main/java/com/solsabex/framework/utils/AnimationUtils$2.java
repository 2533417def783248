/*
 * Sets the view's layout height to targetHeight times the animator's current Float value, for
 * example 200 at 0.5 gives 100; the animated value must be a Float or the cast fails.
 */
package com.solsabex.framework.utils;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * 按动画当前值缩放View的高度
 */
final class AnimationUtils$2 implements ValueAnimator.AnimatorUpdateListener {
    View view;
    int targetHeight;

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        view.getLayoutParams().height = (int) (targetHeight * (Float) animator.getAnimatedValue());
    }
}
