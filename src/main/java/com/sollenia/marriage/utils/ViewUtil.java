/*
 * Helpers that size a view from the screen width, and that show or hide a view by sliding it
 * vertically or fading it over 200 ms. Sliding and fading follow the same pattern. They skip when
 * the view is already in the requested state. If the view has no height yet, they wait for the
 * next pre-draw pass and call themselves again with force set, which bypasses both checks.
 */
package com.sollenia.marriage.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.solsabex.framework.utils.BaseApp;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ViewUtil {
    /**
     * Sets the width to screen width times widthRatio and the height to that width times
     * heightRatio, truncating each. On a 1080-pixel-wide screen, ratios 0.5 and 0.75 give 540 by
     * 405. Only the layout params are changed. A null view is ignored, but a view without layout
     * params throws.
     */
    public static void setWidthByScreenRatio(View view, float widthRatio, float heightRatio) {
        if(view == null) {
            return;
        }
        WindowManager wm = (WindowManager) BaseApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            throw new RuntimeException("view.getLayoutParams()=null ,view.getId()=" + view.getId());
        }

        lp.width = (int) (screenWidth * widthRatio);
        lp.height = (int) (lp.width * heightRatio);
    }


    public static void slideView(final View view, final int offset, final boolean show, final boolean animate, final boolean force) {

        // Skips when visibility already matches and, for a show, the view is already at its home
        // position; force overrides this. This method never changes visibility, so the check
        // depends on callers managing it.
        if (view.isShown() == show && (!show || ViewHelper.getTranslationY(view) == 0) && !force) {
            return;
        }

        final int margin;
        int height = view.getHeight();

        // Not laid out yet: retry once the view is about to be drawn
        if (height == 0 && !force) {
            final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            // If the observer is no longer alive, the method goes on with height 0, so a hide
            // moves the view by offset alone.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.removeOnPreDrawListener(this);
                        }

                        // Retries with force true so the call neither skips nor defers again, even
                        // if the height is still 0.
                        slideView(view, offset, show, animate, true);
                        return true;
                    }
                });
                return;
            }
        }

        // Hiding moves the view down by its own height plus offset, for example 120 + 20 = 140
        // pixels; showing returns it to zero.
        if (show) {
            margin = 0;
        } else {
            margin = offset + height;
        }

        if (animate) {

            ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200L).translationY(margin).start();
        } else {
            ViewHelper.setTranslationY(view, margin);
        }
    }


    /**
     * Showing sets VISIBLE before animating. Hiding sets GONE only in the listener's onAnimationEnd callback,
     * so the view stays visible while fading.
     */
    public static void fadeView(final View view, final boolean show, final boolean force) {
        // isShown also requires every ancestor to be visible and the view to be attached.
        if (view.isShown() == show && !force) {
            return;
        }

        // Not laid out yet: retry once the view is about to be drawn
        if (view.getHeight() == 0 && !force) {
            final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.removeOnPreDrawListener(this);
                        }

                        fadeView(view, show, true);
                        return true;
                    }
                });
                return;
            }
        }

        if (show) {
            view.setVisibility(View.VISIBLE);
            // A view's animator keeps its listener between animations. Clearing it here stops a
            // hide listener left from an earlier fade from setting GONE when this show animation
            // ends.
            ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200L).alpha(1.0F).setListener(null).start();
        } else {
            ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200L)
                    .alpha(0.0F).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(View.GONE);
                }
            }).start();
        }
    }
}
