/*
 * Shows the settings screen: the user's phone number and rows that each open another fragment,
 * open a policy page in WebFragment, offer a cache-clearing dialog or log out. onViewCreatedImpl
 * routes every row to the single onClick switch. loginService supplies both the phone number and
 * the logout. A "contact" preference decides whether the contact-us row is shown.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.main.WebFragment;
import com.sollenia.marriage.modules.BaseDialogFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.services.login.LogoutListener;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.DirContext;
import com.sollenia.marriage.utils.OnlineService;

public class SettingFragment extends UIFragment implements OnClickListener {

    @AttachViewId(R.id.tv_phone)
    TextView phoneText;

    @AttachViewId(R.id.ll_contact_us)
    View contactUsView;

    @SystemService("login_srv")
    LoginService loginService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_setting, null);
    }

    @Override
    public void onViewCreatedImpl(final View rootView, final Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        getTitleBar().setTitle("设置");
        rootView.findViewById(R.id.ll_about_us).setOnClickListener(this);
        rootView.findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        rootView.findViewById(R.id.ll_close_data).setOnClickListener(this);
        rootView.findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        rootView.findViewById(R.id.ll_privacy).setOnClickListener(this);
        rootView.findViewById(R.id.ll_change_password).setOnClickListener(this);
        rootView.findViewById(R.id.ll_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.tv_login_out).setOnClickListener(this);
        rootView.findViewById(R.id.ll_zhuxiao).setOnClickListener(this);
        rootView.findViewById(R.id.ll_block).setOnClickListener(this);
        rootView.findViewById(R.id.ll_private_agreement).setOnClickListener(this);
        // Requires getUserDetailInfo() to return a non-null object, because it is dereferenced
        // directly.
        phoneText.setText(loginService.getUserDetailInfo().mobile);

        // On the first view the flag reads false, so the row stays and true is stored. Every later
        // view reads true and hides the row.
        if (AppPreferences.getBoolean("contact", false)) {
            contactUsView.setVisibility(View.GONE);
        } else {
            AppPreferences.putBoolean("contact", true);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ll_about_us:
                showFragment(BaseUIFragment.newFragment(getActivity(), AboutFragment.class));
                break;
            case R.id.ll_clear_cache:
                showClearCache();
                break;
            case R.id.ll_change_password:
                showFragment(BaseUIFragment.newFragment(getActivity(), ModifyPsdFragment.class));
                break;
            case R.id.ll_close_data:
                showFragment(BaseUIFragment.newFragment(getActivity(), CloseDataFragment.class));
                break;
            case R.id.ll_feedback:
                showFragment(BaseUIFragment.newFragment(getActivity(), FeedbackFragment.class));
                break;
            case R.id.ll_user_agreement:
                showFragment(WebFragment.newInstance(getActivity(), OnlineService.getUserPolicyUrl()));
                break;
            case R.id.ll_block:
                showFragment(BaseUIFragment.newFragment(getActivity(), BlockListFragment.class));
                break;
            case R.id.tv_login_out:
                // The listener overrides nothing, so no follow-up action is taken here after
                // logout.
                loginService.logout(new LogoutListener() {

                });
                break;
            case R.id.ll_zhuxiao:
                // Opens the same fragment as ll_close_data, but with "cancel" set to true in its
                // arguments.
                Bundle bundle = new Bundle();
                bundle.putBoolean("cancel", true);
                showFragment(CloseDataFragment.class, bundle);
                break;
            case R.id.ll_private_agreement:
                showFragment(WebFragment.newInstance(getActivity(), OnlineService.getPrivacyPolicyUrl()));
                break;
            default:
                break;
        }
    }

    private void showClearCache() {
        BaseDialogFragment fragment = DialogUtils.createMessageDialogWithGravity(getActivity(),
                "清除缓存", "确定", "取消", "清除后浏览数据会重新下载<br/>确定清除缓存吗？",
                Gravity.CENTER, new DialogFragment.OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> fragment, int ret) {
                        // A result of 0 deletes the contents of the image directory; any other
                        // result only dismisses the dialog.
                        if (ret == 0) {
                            DirContext.clearDirectory(DirContext.getImageDir().getAbsolutePath());
                        }
                        fragment.dismiss();
                    }
                });
        // Shows the dialog only when one was created and it is not already on screen, so repeated
        // taps do not stack it.
        if (fragment != null && !fragment.isShown()) {
            fragment.show(this);
        }
    }
}
