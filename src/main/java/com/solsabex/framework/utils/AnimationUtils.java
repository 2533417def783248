/*
 * Holds animation helpers built on the NineOldAndroids animator: a combined listener type, and an
 * update listener that scales a view's height by the animated fraction.
 */
package com.solsabex.framework.utils;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 动画帮助类
 */
public class AnimationUtils {

    /**
     * Lets a single object be registered both for per-frame updates and for start, end, cancel and
     * repeat events.
     */
    public interface ValueAnimatorListener extends ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    }

    /**
     * 按动画当前值缩放View的高度
     */
    static final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        View view;
        int targetHeight;

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // The cast to int truncates the product, so 300 at 0.333 becomes 99, not 100; no
            // layout pass is requested here.
            view.getLayoutParams().height = (int) (targetHeight * (Float) animator.getAnimatedValue());
        }
    }
}
