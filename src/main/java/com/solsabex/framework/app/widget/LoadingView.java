package com.solsabex.framework.app.widget;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solsabex.framework.utils.UiThreadHandler;

/**
 * 页面加载中视图，覆盖在内容上方
 */
public abstract class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
    }

    /**
     * May be called from a worker thread (e.g. a service's start callback): the view is then shown on
     * the UI thread.
     */
    public void showLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showLoading(null);
                }
            });
            return;
        }
        showLoading(null);
    }

    public abstract void showLoading(String hint);

    public void setTopMargin(int margin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin = margin;
            setLayoutParams(params);
        }
    }
}
