/*
 * Shown when swiping is limited. It offers paying coins, doing a task or authenticating, and
 * passes the choice to a DialogUtils.OnSwipeLimitedListener. On view creation it uses the
 * head-authentication check to pick which options to show, sends every button to onClick, labels
 * the pay button with the configured price and starts load action 2. onProcess serves that action
 * by posting the user token to user/getUserCoins, and onGet stores the returned coins in
 * requiredCoins and coinText. onClick compares requiredCoins with the price to choose between the
 * listener and the coin page, then finishes the dialog.
 */
package com.sollenia.marriage.modules;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineCoinsInfo;
import com.sollenia.marriage.profile.MyJJCoinFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.BlurUtil;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动限制
 */
public class SwipeLimitedDialog extends BaseDialogFragment implements View.OnClickListener {


    /**
     * The user's coin count from the last action-2 load. It stays 0 until onGet runs, so an
     * earlier tap on the pay button opens the coin page.
     */
    private int requiredCoins;

    /**
     * Every use checks it for null, and nothing in this class assigns it. While it is null, the
     * buttons only close the dialog.
     */
    private DialogUtils.OnSwipeLimitedListener listener;

    /**
     * 是否头像认证
     */
    @Override
    public boolean isHeadAuth() {
        // Returns true only when the service, the current user and the detail info all exist and
        // status is above 0. Any missing piece gives false, which shows the task rows.
        LoginService loginService = (LoginService) getSystemService("login_srv");
        if (loginService != null && loginService.getCurrentUser() != null && loginService.getUserDetailInfo() != null) {
            return loginService.getUserDetailInfo().status > 0;
        }
        return false;
    }

    /**
     * 是否资料认证
     */
    @Override
    public boolean isAuth() {
        // True only for isRealNameAuth 1 or 2. Any other value, or missing login data, gives
        // false.
        LoginService loginService = (LoginService) getSystemService("login_srv");
        if (loginService != null && loginService.getCurrentUser() != null && loginService.getUserDetailInfo() != null) {
            return loginService.getUserDetailInfo().isRealNameAuth == 1 || loginService.getUserDetailInfo().isRealNameAuth == 2;
        }
        return false;
    }

    @AttachViewId(R.id.tv_coin)
    TextView coinText;
    @AttachViewId(R.id.tv_coin_pay)
    TextView coinPayText;
    @AttachViewId(R.id.tv_do)
    TextView actionText;
    @AttachViewId(R.id.rl_task_auth)
    View authTaskView;
    @AttachViewId(R.id.rl_task_data)
    View dataTaskView;
    @AttachViewId(R.id.tv_data_do)
    TextView dataDoText;
    @AttachViewId(R.id.tv_auth_do)
    TextView authDoText;

    /**
     * 模糊图片1
     */
    @AttachViewId(R.id.iv_image_1)
    ImageView blurImage1;
    /**
     * 模糊图片2
     */
    @AttachViewId(R.id.iv_image_2)
    ImageView blurImage2;
    /**
     * 模糊图片3
     */
    @AttachViewId(R.id.iv_image_3)
    ImageView blurImage3;

    /**
     * 模糊图片4
     */
    @AttachViewId(R.id.iv_image_4)
    ImageView blurImage4;

    /**
     * 模糊图片5
     */
    @AttachViewId(R.id.iv_image_5)
    ImageView blurImage5;

    /**
     * Source of exchangeMatchUserCoin, the price shown on the pay button and compared in onClick.
     */
    @SystemService("service_config")
    ConfigService configService;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_coin_pay:
                // The user needs strictly more coins than the price. With 50 coins and a price of
                // 30, onSwipeDown is called. With exactly 30 coins, the coin page opens instead.
                if (requiredCoins > configService.getConfig().exchangeMatchUserCoin) {
                    if (listener != null) {
                        listener.onSwipeDown();
                    }
                } else {
                    showFragment(BaseUIFragment.newFragment(getActivity(), MyJJCoinFragment.class));
                }

                break;

            // The action, data-task and auth-task buttons map to onSwipeUp, onSwipeLeft and
            // onSwipeRight.
            case R.id.tv_do:
                if (listener != null) {
                    listener.onSwipeUp();
                }
                break;
            case R.id.tv_data_do:
                if (listener != null) {
                    listener.onSwipeLeft();
                }
                break;
            case R.id.tv_auth_do:
                if (listener != null) {
                    listener.onSwipeRight();
                }
                break;
        }
        // Runs after every branch. It also runs for iv_close, which has no case and so only closes
        // the dialog, and after opening the coin page.
        finish();
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        switch (action) {
            // The result for action 2 is the OnlineCoinsInfo built in onProcess. The field and the
            // label are updated together so onClick matches what the user sees.
            case 2:
                OnlineCoinsInfo info = (OnlineCoinsInfo) result;
                requiredCoins = info.coins;
                coinText.setText("" + info.coins);
                break;
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... inputs) {
        switch (action) {
            case 2: {
                // Posts only the session token. The object passed to post is the instance that
                // gets returned.
                String url = OnlineService.buildUrl("user/getUserCoins");
                List<KeyValuePair> params = new ArrayList<KeyValuePair>();
                params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                DataAcquirer<OnlineCoinsInfo> acquirer = new DataAcquirer<OnlineCoinsInfo>();
                OnlineCoinsInfo object = acquirer.post(url, params, new OnlineCoinsInfo());
                return object;
            }
        }
        // Actions other than 2 go to the base class.
        return super.onProcess(action, loadType, inputs);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Users with head authentication see only the action button. Everyone else sees the two
        // task rows instead.
        if (!isHeadAuth()) {
            actionText.setVisibility(View.GONE);
            authTaskView.setVisibility(View.VISIBLE);
            dataTaskView.setVisibility(View.VISIBLE);
        } else {
            actionText.setVisibility(View.VISIBLE);
            authTaskView.setVisibility(View.GONE);
            dataTaskView.setVisibility(View.GONE);
        }
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        actionText.setOnClickListener(this);
        coinPayText.setOnClickListener(this);
        dataDoText.setOnClickListener(this);
        authDoText.setOnClickListener(this);
        // The price label is built once at creation and is not refreshed if the config changes
        // later.
        coinPayText.setText("立即查看(" + configService.getConfig().exchangeMatchUserCoin + "金币)");
        // The first argument is the action id that onProcess and onGet handle as case 2.
        loadData(2, 2);

        // 模糊图片1
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_1);
        // Blurs the five sample photos with the same BlurUtil.blurBitmap arguments as the swipe
        // guide.
        bitmap = BlurUtil.blurBitmap(getContext(), bitmap, 20, 0.8f);
        blurImage1.setImageBitmap(bitmap);
        // 模糊图片2
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_2);
        bitmap2 = BlurUtil.blurBitmap(getContext(), bitmap2, 20, 0.8f);
        blurImage2.setImageBitmap(bitmap2);
        // 模糊图片3
        Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_3);
        bitmap3 = BlurUtil.blurBitmap(getContext(), bitmap3, 20, 0.8f);
        blurImage3.setImageBitmap(bitmap3);
        // 模糊图片4
        Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_4);
        bitmap4 = BlurUtil.blurBitmap(getContext(), bitmap4, 20, 0.8f);
        blurImage4.setImageBitmap(bitmap4);
        // 模糊图片5
        Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_5);
        bitmap5 = BlurUtil.blurBitmap(getContext(), bitmap5, 20, 0.8f);
        blurImage5.setImageBitmap(bitmap5);
    }
}
