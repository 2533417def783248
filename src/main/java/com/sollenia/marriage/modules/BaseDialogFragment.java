/*
 * Base for the app's dialog fragments: it keeps the created content view and paints it with
 * color_black_60, forwards panel closing to an optional dismiss listener, and offers login checks
 * through the "login_srv" system service. mView is set in onCreateViewImpl, which must run before
 * onViewCreatedImpl uses it.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.sollenia.marriage.R;
import com.sollenia.marriage.services.login.LoginService;

public class BaseDialogFragment extends DialogFragment {

    private OnDismissListener mOnDismissListener;
    /**
     * Holds the view returned by the superclass; null until onCreateViewImpl runs, which
     * setBackGround checks for.
     */
    private View mView;
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        mView = super.onCreateViewImpl(savedInstanceState);
        return mView;
    }

    /**
     * True only when a user is logged in with detail info and a positive status (head photo approved). Any
     * missing service or data gives false.
     */
    public boolean isHeadAuth() {
        LoginService loginService = (LoginService) getSystemService("login_srv");
        if (loginService != null && loginService.getCurrentUser() != null
                && loginService.getUserDetailInfo() != null
                && loginService.getUserDetailInfo().status > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same chain of null checks as isHeadAuth, so any missing service, user or detail gives false.
     */
    public boolean isAuth() {
        LoginService loginService = (LoginService) getSystemService("login_srv");
        // Only isRealNameAuth 1 or 2 counts as verified; 0 and all other values do not.
        if (loginService != null && loginService.getCurrentUser() != null
                && loginService.getUserDetailInfo() != null
                && (loginService.getUserDetailInfo().isRealNameAuth == 1
                || loginService.getUserDetailInfo().isRealNameAuth == 2)) {
            return true;
        }
        return false;
    }

    @Override
    public void onPanelClosed(View view) {
        super.onPanelClosed(view);

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mView.setBackgroundColor(getResources().getColor(R.color.color_black_60));
    }

    /**
     * Replaces any earlier listener; passing null stops notification.
     */
    public void setOnDismissListener(OnDismissListener dismissListener) {
        mOnDismissListener = dismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Applies the color to both the kept content view and the root view, skipping whichever is
     * null, so before the view exists the call does nothing.
     */
    public void setBackGround(int color) {
        if (mView != null) {
            mView.setBackgroundColor(color);
        }

        if (getRootView() != null) {
            getRootView().setBackgroundColor(color);
        }

    }
}
