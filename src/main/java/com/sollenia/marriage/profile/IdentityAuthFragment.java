/*
 * Shows the paid identity-verification page. It loads the first product of type 1 to show its
 * price. The verify button then opens the video-verification dialog when the price is 0, goes to
 * payment, or first checks an entered invite code with the server and goes to payment from onGet.
 * Requests are built in onProcess and their results handled in onGet, both keyed by the same
 * action codes. A payment-success broadcast reopens the verification dialog, and finish() may
 * first show a one-time promotional exit dialog to users whose VIP type is 0.
 */
package com.sollenia.marriage.profile;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineActivityInfo;
import com.sollenia.marriage.bean.OnlineProductListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.normal.InviteActivityFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;
import com.sollenia.marriage.widgets.InviteCodeView;

import java.util.ArrayList;
import java.util.List;

@Scene("pay_success")
public class IdentityAuthFragment extends UIFragment implements View.OnClickListener {
    @AttachViewId(R.id.tv_auth_count) TextView mAuthCount;
    @AttachViewId(R.id.tv_price) TextView mAuthPrice;
    @AttachViewId(R.id.tv_original_price) TextView mOriginalPrice;
    @AttachViewId(R.id.ic_invitecode) InviteCodeView inviteCodeView;
    @SystemService("service_config") ConfigService configService;
    /**
     * Stays null until the product list returns at least one entry; while it is null, the verify
     * button does nothing.
     */
    private OnlineProductListInfo.ProductInfo productInfo;
    /**
     * Action codes shared by loadData, onProcess and onGet, telling the product-list request apart
     * from the invite-code check.
     */
    private int ACTION_GET_PRODUCT = 1;
    private int ACTION_CHECK_INVITECODE = 2;
    /**
     * Cleared once the exit dialog has been shown, so any later finish() call closes the page
     * directly.
     */
    private boolean showDialog = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_identity_auth_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        getTitleBar().setTitle("身份认证");
        rootView.findViewById(R.id.tv_do_auth).setOnClickListener(this);
        rootView.findViewById(R.id
                .tv_auth_rule).setOnClickListener(this);
        // The price labels are filled in onGet when this request returns; the member count below
        // comes from the cached config and needs no request.
        loadData(ACTION_GET_PRODUCT, 1);
        mAuthCount.setText(configService.getConfig().authUserNum + "位优质单身已完成认证");
        UMengUtils.onEvent("client_Marryu99_TrueNamePage_view");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_auth_rule:
                showAuthRuleDialog();
                break;
            case R.id
                    .tv_do_auth:
                UMengUtils.onEvent("client_Marryu99_TrueNamePage_Authentic_click");
                // Decision table: no product loaded does nothing. A product with an empty code
                // goes to verification at price 0 and to payment otherwise. A product with a code
                // is checked on the server first, and payment opens from onGet.
                if (productInfo == null || TextUtils.isEmpty(inviteCodeView.getCode())) {
                    if (productInfo != null) {
                        if (productInfo.price == 0f) {
                            openAuthFragment();
                        } else {
                            openPayFragment(productInfo, inviteCodeView.getCode());
                        }
                    }
                } else {
                    // The code is not captured here; it is read again when onProcess builds the
                    // request and again when onGet opens payment.
                    loadData(ACTION_CHECK_INVITECODE, 2);
                }
                break;
        }
    }

    /**
     * Choosing the dialog item opens video verification and dismisses the dialog; cancelling calls
     * finish(), which goes through the override below and may show the exit dialog.
     */
    private void openAuthFragment() {
        DialogFragment dialogFragment = DialogUtils.createVideoAuthDialog(getActivity(),
                new DialogFragment.OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> dialog, int which) {
                        showVideoAuthFragment();
                        dialog.dismiss();
                    }
                });
        dialogFragment.setOnCancelListener(new DialogFragment.OnCancelListener() {
            @Override
            public void onCancel(DialogFragment<?> dialog) {
                finish();
            }
        });
        dialogFragment.show(this);
    }

    /**
     * Informational dialog explaining the fee; its only button just dismisses it.
     */
    private void showAuthRuleDialog() {
        DialogUtils.createMessageDialog(getActivity(), "", "我知道啦", "",
                "星月情缘致力于打造100%真实的婚恋平台，" +
                        "通过收取基本的认证费用可以筛选掉大部分的虚假用户。" +
                        "进行严格的身份认证需要耗费大量的人工成本，" +
                        "收取基本的认证费用可以保证星月情缘持续稳定运营。",
                new DialogFragment.OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> dialog, int which) {
                        dialog.dismiss();
                    }
                }).show(this);
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        // Both branches post the shared base params from getParams plus one extra key; here the
        // list is filtered by productType 1.
        if (action == ACTION_GET_PRODUCT) {
            String url = OnlineService.buildUrl("product/productList");
            ArrayList<KeyValuePair> params = getParams();
            params.add(new KeyValuePair("productType", "1"));
            DataAcquirer<OnlineProductListInfo> acquirer = new DataAcquirer<>();
            return acquirer.post(url, params, new OnlineProductListInfo());
        } else if (action == ACTION_CHECK_INVITECODE) {
            String url = OnlineService.buildUrl("user/checkInviteCode");
            ArrayList<KeyValuePair> params = getParams();
            params.add(new KeyValuePair("inviteCode", inviteCodeView.getCode()));
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
            return acquirer.post(url, params, new BaseObject());
        }
        // Unknown actions fall through to the base class.
        return super.onProcess(action, loadType, args);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Any action other than the product list is treated as the invite-code check, and payment
        // opens with the current productInfo and code.
        if (action == ACTION_GET_PRODUCT) {
            OnlineProductListInfo info = (OnlineProductListInfo) result;
            // Only the first product is used; an empty list leaves productInfo null and the labels
            // unchanged.
            if (info.productList.size() > 0) {
                productInfo = info.productList.get(0);
                // The float price is concatenated directly, so a price of 99f shows as ¥99.0.
                mAuthPrice.setText("¥" + productInfo.price);
                mOriginalPrice.setText("原价:" + productInfo.originalPrice);
                // setFlags replaces the paint flags with strike-through plus anti-aliasing, so the
                // original price is drawn crossed out.
                mOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        } else {
            //验证成功跳转
            openPayFragment(productInfo, inviteCodeView.getCode());
        }
    }

    /**
     * Calls the base finish directly, skipping the exit-dialog check in the override.
     */
    private void onExit() {
        super.finish();

    }

    /**
     * Looks for a pop-up activity with popType 1 in the config; without config or without such an
     * activity, the page simply closes.
     */
    private void showExitDialog() {
        if (configService.getConfig() != null) {
            List<OnlineActivityInfo> activities = configService.getConfig().popActivities;
            OnlineActivityInfo info = null;
            if (activities.size() > 0) {
                // The loop keeps overwriting info, so when several entries have popType 1 the last
                // one wins.
                for (int i = 0; i < activities.size(); i++) {
                    if (activities.get(i).popType == 1) {
                        info = activities.get(i);
                    }
                }
            }
            if (info != null) {
                UMengUtils.onEvent("client_Marryu99_TrueNamePage_Dialog_trigger");
                DialogUtils.createActivityDialog(getActivity(), info, new DialogFragment
                        .OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> dialog, int which) {
                        // Item 0 opens the invite activity page; any other item closes this page
                        // through onExit, so the dialog is not shown again.
                        if (which == 0) {
                            UMengUtils.onEvent("client_Marryu99_TrueNamePage_Dialog_click");
                            showFragment(BaseUIFragment.newFragment(getActivity(),
                                    InviteActivityFragment.class));
                        } else {
                            onExit();
                        }
                        dialog.dismiss();
                    }
                }).show(this);
                showDialog = false;
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }
    }

    @Override
    public void finish() {
        // Only users whose getVipType() returns 0 see the exit dialog, and only once per fragment
        // instance.
        if (showDialog && getVipType() == 0) {
            showExitDialog();
        } else {
            super.finish();
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // TextUtils.equals accepts a missing pay extra, which simply does not match.
            if (bundle != null && TextUtils.equals(bundle.getString("pay"), "success")) {
                openAuthFragment();
            }
        }
    }
}
