/*
 * Shows the name and ID number from the user's real-name authentication record, taken from the
 * login service's cached user details. onViewCreatedImpl stores those details once. If isAuth() is
 * true it shows them at once; otherwise it asks the login service to refresh them.
 * onUserInfoChange then redraws from the stored userDetailInfo on the UI thread.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.Authentication;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;

import java.util.List;

public class IDAuthResultFragment extends UIFragment {
    @AttachViewId(R.id.et_name)
    TextView nameView;
    @AttachViewId(R.id.et_code)
    TextView codeView;

    @SystemService("login_srv")
    LoginService loginService;

    /**
     * Set once in onViewCreatedImpl, and the only source showAuthInfo reads.
     */
    private OnlineMarryUserDetailInfo userDetailInfo; //用户详细信息

    /**
     * Uses the first entry whose authenticationType is 1. For example, with types [2, 1, 1] the
     * second entry fills both views. A null or empty list, or no type-1 entry, leaves the views
     * unchanged.
     */
    private void showAuthInfo() {
        List<Authentication> authenticationList = userDetailInfo.authenticationList;
        if (authenticationList == null || authenticationList.size() <= 0) return;
        for (int i = 0; i < authenticationList.size(); i++) {
            if (authenticationList.get(i).authenticationType == 1) {
                nameView.setText(authenticationList.get(i).fullName);
                codeView.setText(authenticationList.get(i).idCardNo);
                return;
            }
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_id_auth_result, null);
    }

    @Override
    public void onUserInfoChange(UserItem userItem) {
        super.onUserInfoChange(userItem);
        // Posts the redraw so the TextViews are updated on the UI thread.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                showAuthInfo();
            }
        });
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("实名认证");
        // This must run before showAuthInfo, which reads the field without a null check.
        userDetailInfo = loginService.getUserDetailInfo();
        if (isAuth()) {
            showAuthInfo();
        } else {
            loginService.refreshUserDetailInfo();
        }

    }
}
