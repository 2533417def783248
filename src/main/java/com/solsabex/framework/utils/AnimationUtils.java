package com.solsabex.framework.utils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 动画帮助类
 */
public class AnimationUtils {

    /**
     * One listener type for both the per-frame updates and the start and end events of a single
     * animator.
     */
    public interface ValueAnimatorListener extends ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    }
}
