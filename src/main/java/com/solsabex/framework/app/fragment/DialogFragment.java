/*
 * Shows a dialog as a fragment stacked over the current page of a NavigateActivity. The root is a
 * transparent RelativeLayout filling the screen, and the view given to setContent is placed in it
 * by the rule from setAlign. show hands the fragment to the activity, the in-animator starts once
 * the view exists, and dismiss plays the out-animator before finish. The shown and dismissing
 * flags stop show and dismiss from running twice, and finish clears both.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.utils.UIUtils;

/**
 * Activity内的对话框页面：盖在当前页面上，内容面板mContentPanel带进出动画。
 */
public class DialogFragment<T extends BaseUIFragmentHelper> extends BaseUIFragment<T> {

    /**
     * Taken from getContentView when the view is created; when null there are no animations and
     * dismiss finishes at once.
     */
    protected View mContentPanel;

    private Activity activityIn;
    private View content;
    /**
     * shown holds from show until finish; dismissing holds while the out-animation plays, so
     * repeated dismiss calls start only one animation.
     */
    private boolean shown = false;
    private boolean dismissing = false;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelOnBackPressed = true;
    private int align = RelativeLayout.CENTER_IN_PARENT;
    private AnimStyle animStyle = AnimStyle.STYLE_SCALE;
    private OnDialogListener dialogListener;
    private OnCancelListener cancelListener;

    /**
     * 创建对话框：记住activity，再依次调用setTitle、setContent、setButtons
     */
    public static DialogFragment create(Activity activity, Class<? extends DialogFragment> clazz, String title,
                                        View content, String confirmText, String cancelText) {
        // activityIn is stored so getActivityIn has an activity before the fragment is attached.
        DialogFragment dialog = (DialogFragment) newFragment(activity, clazz);
        dialog.activityIn = activity;
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setButtons(confirmText, cancelText);
        return dialog;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(getActivityIn());
        mContentPanel = getContentView();
        if (mContentPanel != null) {
            // Example: a subclass returning 16 from getWinsHorizontalMarginDp leaves 16dp,
            // converted to pixels, on each side, and the panel spans the width between.
            int margin = UIUtils.dip2px(getWinsHorizontalMarginDp());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            params.addRule(align);
            // The content view may still sit in a parent from an earlier view creation; addView
            // throws for a child that already has a parent, so it is detached first.
            if (mContentPanel.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContentPanel.getParent()).removeView(mContentPanel);
            }
            root.addView(mContentPanel, params);
            // 面板上的触摸不算点击外部
            mContentPanel.setClickable(true);
        }
        // Returning true consumes every touch so the page beneath gets none, and the cancel fires
        // on the finger lift, not the press.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP && canceledOnTouchOutside) {
                    cancel();
                }
                return true;
            }
        });
        return root;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // 透明背景，露出下面的页面
        getRootView().setBackgroundColor(0);
        Animator animator = getInAnimator();
        if (animator != null) {
            animator.start();
        }
    }

    public View getContentView() {
        return content;
    }

    public Animator getInAnimator() {
        if (mContentPanel == null) {
            return null;
        }
        // STYLE_BOTTOM slides the panel up from 400dp below over 200ms; any other style, including
        // the default STYLE_SCALE, fades it in over 150ms.
        if (animStyle == AnimStyle.STYLE_BOTTOM) {
            return ObjectAnimator.ofFloat(mContentPanel, "translationY", UIUtils.dip2px(400), 0).setDuration(200);
        }
        return ObjectAnimator.ofFloat(mContentPanel, "alpha", 0, 1).setDuration(150);
    }

    public Animator getOutAnimator() {
        if (mContentPanel == null) {
            return null;
        }
        if (animStyle == AnimStyle.STYLE_BOTTOM) {
            return ObjectAnimator.ofFloat(mContentPanel, "translationY", 0, mContentPanel.getHeight()).setDuration(200);
        }
        return ObjectAnimator.ofFloat(mContentPanel, "alpha", 1, 0).setDuration(150);
    }

    /**
     * 面板左右的边距(dp)
     */
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }

    public void setTitle(String title) {
    }

    public void setContent(View content) {
        this.content = content;
    }

    public void setButtons(String confirmText, String cancelText) {
    }

    public void setOnDialogListener(OnDialogListener listener) {
        this.dialogListener = listener;
    }

    public void setAnimStyle(AnimStyle animStyle) {
        this.animStyle = animStyle;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    public void setEnableCancelOnBackPressed(boolean enable) {
        this.cancelOnBackPressed = enable;
    }

    /**
     * @param align 面板在RelativeLayout中的规则，例如RelativeLayout.ALIGN_PARENT_BOTTOM
     */
    public void setAlign(int align) {
        this.align = align;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public Activity getActivityIn() {
        return activityIn != null ? activityIn : getActivity();
    }

    /**
     * 显示在parent之上；parent为null时用create时的activity
     */
    public void show(BaseUIFragment parent) {
        if (shown) {
            return;
        }
        // A parent with an attached activity wins, otherwise the stored one is used; anything but
        // a NavigateActivity, including null, returns with shown still false.
        Activity activity = parent != null && parent.getActivity() != null ? parent.getActivity() : getActivityIn();
        if (!(activity instanceof NavigateActivity)) {
            return;
        }
        activityIn = activity;
        setParent(activity, parent);
        setAnimationType(AnimType.ANIM_NONE);
        shown = true;
        dismissing = false;
        ((NavigateActivity) activity).showFragment(this);
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * 播放退出动画后关闭
     */
    public void dismiss() {
        if (!shown || dismissing) {
            return;
        }
        dismissing = true;
        // With no view yet, or no panel, there is nothing to animate and finish runs directly.
        Animator animator = getView() == null ? null : getOutAnimator();
        if (animator == null) {
            finish();
            return;
        }
        // finish runs when the animation ends and clears both flags; a dismiss in the meantime is
        // stopped by the dismissing check.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
        animator.start();
    }

    @Override
    public void finish() {
        // The flags are reset here rather than in dismiss, so a close by any path lets show run
        // again.
        shown = false;
        dismissing = false;
        super.finish();
    }

    /**
     * The listener hears of the cancel before the out-animation starts, even if the dialog is
     * already dismissing.
     */
    private void cancel() {
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so with cancelOnBackPressed false it does nothing
        // instead of passing to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelOnBackPressed) {
                cancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public enum AnimStyle {
        STYLE_SCALE, STYLE_BOTTOM
    }

    /**
     * 按钮回调：which 0 确认，1 取消
     */
    public interface OnDialogListener {
        void onItemClick(DialogFragment<?> dialog, int which);
    }

    public interface OnCancelListener {
        void onCancel(DialogFragment<?> dialog);
    }
}
