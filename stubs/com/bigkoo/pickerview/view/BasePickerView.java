// Stand-in for PickerView's BasePickerView (not served): holds a picker's layout and shows it in a
// Dialog, in the given decor view, or over the Activity's content.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

public class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context context;
    /** Holds the picker's own layout: the top bar and wheels, or the custom layout. */
    protected LinearLayout contentContainer;
    private FrameLayout rootView;
    private Dialog dialog;
    protected View clickView;

    public BasePickerView(PickerOptions options) {
        this.mPickerOptions = options;
        this.context = options.context;
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(options.bgColorWheel);
        contentContainer.setClickable(true);
        if (options.isDialog) {
            dialog = new Dialog(context);
            dialog.setContentView(contentContainer);
            dialog.setCancelable(options.cancelable);
        } else {
            rootView = new FrameLayout(context);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPickerOptions.cancelable) {
                        dismiss();
                    }
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, options.decorView != null ? Gravity.CENTER : Gravity.BOTTOM);
            rootView.addView(contentContainer, lp);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private ViewGroup parentView() {
        if (mPickerOptions.decorView != null) {
            return mPickerOptions.decorView;
        }
        Activity activity = activityOf(context);
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** The top bar of the built-in layouts: cancel, title and confirm. */
    protected View createTopBar() {
        RelativeLayout topBar = new RelativeLayout(context);
        int id = context.getResources().getIdentifier("rv_topbar", "id", context.getPackageName());
        topBar.setId(id != 0 ? id : View.generateViewId());
        topBar.setBackgroundColor(mPickerOptions.bgColorTitle);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(mPickerOptions.textColorTitle);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        topBar.addView(cancel, lp);
        TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setTextColor(mPickerOptions.textColorTitle);
        submit.setPadding(pad, pad, pad, pad);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickView = v;
                returnData();
                dismiss();
            }
        });
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topBar.addView(submit, lp);
        return topBar;
    }

    protected WheelView createWheel() {
        WheelView wheel = new WheelView(context);
        styleWheel(wheel);
        return wheel;
    }

    protected void styleWheel(WheelView wheel) {
        wheel.setTextSize(mPickerOptions.textSizeContent);
        wheel.setItemsVisibleCount(mPickerOptions.itemsVisibleCount);
        wheel.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier);
        wheel.setTextColorCenter(mPickerOptions.textColorCenter);
        wheel.setTextColorOut(mPickerOptions.textColorOut);
        wheel.setCyclic(mPickerOptions.cyclic);
        wheel.isCenterLabel(mPickerOptions.centerLabel);
    }

    /** Tells the select listener what the wheels show now. */
    public void returnData() {
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            return;
        }
        ViewGroup parent = parentView();
        if (parent != null && rootView.getParent() == null) {
            parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.requestFocus();
        }
    }

    public void show(boolean withAnim) {
        // withAnim is ignored and nothing animates in this stub, while PickerView animates the
        // picker in when it is true.
        show();
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : rootView.getParent() != null;
    }

    /**
     * The picker is removed at once in this stub, while PickerView first plays an exit animation
     * and removes the view when it ends.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** Whether the back key closes the picker. */
    public void setKeyBackCancelable(final boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            return;
        }
        rootView.setFocusable(cancelable);
        rootView.setFocusableInTouchMode(cancelable);
        rootView.setOnKeyListener(cancelable ? new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        } : null);
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }
}
