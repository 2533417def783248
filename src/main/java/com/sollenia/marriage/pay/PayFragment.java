/*
 * Pays for the single product passed in the fragment arguments through Alipay or WeChat,
 * optionally with a six-character invite code. Tapping pay posts an order request chosen by
 * productType. onGet then hands the returned parameters either to the Alipay SDK on a worker
 * thread or to PayService for WeChat. Both routes end in polling "product/orderPayInfo" with the
 * returned orderId, retried up to three times one second apart, and then a result dialog. The
 * state shared across these steps is payChannel, inviteCode, payInfo and retryCount. finish is
 * overridden so that a user with vip type 0 leaving a type 1 product may first see a promotional
 * dialog.
 */
package com.sollenia.marriage.pay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineActivityInfo;
import com.sollenia.marriage.bean.OnlinePayCheckInfo;
import com.sollenia.marriage.bean.OnlinePayInfo;
import com.sollenia.marriage.bean.OnlineProductListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.normal.InviteActivityFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.pay.PayService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.StringUtils;
import com.sollenia.marriage.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayFragment extends UIFragment implements View.OnClickListener {

    /**
     * These ids tell the three requests apart in onProcess, onGet, onFail and onPreAction.
     */
    private static final int LOAD_ID_PAY_SUBMIT = 1;
    private static final int LOAD_ID_PAY_CHECK = 2;
    private static final int LOAD_ID_INVITE_CHECK = 3;
    /**
     * Read in onCreateImpl and dereferenced by most later methods, so the arguments must carry a
     * "product" entry.
     */
    private OnlineProductListInfo.ProductInfo product;

    @AttachViewId(R.id.tv_product_name)
    TextView productNameView;

    @AttachViewId(R.id.tv_product_price)
    TextView productPriceView;

    @AttachViewId(R.id.iv_ali_selector)
    ImageView aliSelectorView;

    @AttachViewId(R.id.iv_wx_selector)
    ImageView wxSelectorView;

    @AttachViewId(R.id.et_invitecode)
    EditText inviteCodeEdit;

    @AttachViewId(R.id.tv_invite_error)
    TextView inviteErrorView;

    @SystemService("service_pay")
    PayService payService;

    @SystemService("service_config")
    ConfigService configService;

    /**
     * The code sent with type 1 and type 2 orders. It is set from the "inviteCode" argument, or
     * copied from the edit field when an invite check returns through onGet. afterTextChanged
     * clears it once the field holds fewer than six characters.
     */
    private String inviteCode;

    private int payChannel;/* 2-支付宝 1-微信 */

    private double payAmount;

    private OnlinePayInfo payInfo;

    /**
     * Counts the status checks scheduled through retryPayCheck since the last pay tap.
     */
    private int retryCount;

    /**
     * Becomes true on the first focus change of the invite field. It gates the back-navigation
     * analytics events and the one-time focus event.
     */
    private boolean inviteCodeFocused = false;

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtil.debug("alipay", msg.obj.toString());

            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            LogUtil.debug("result", payResult.toString());

            String resultInfo = payResult.getResult();

            String resultStatus = payResult.getResultStatus();

            // resultStatus 为“9000”则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 支付成功,查询状态
                loadData(LOAD_ID_PAY_CHECK, 2);
            } else {
                showPayResultDialog(false);
                // 判断resultStatus 为非“9000”则代表可能支付失败
            }
        }
    };

    @Override
    public void finish() {
        // The exit dialog appears only for type 1 products, only while exitDialogEnabled is true,
        // and only when getVipType() is 0. Every other case closes normally.
        if (product.productType == 1 && exitDialogEnabled && getVipType() == 0) {
            showExitDialog();
        } else {
            super.finish();
        }
    }

    @Override
    public String[] getFriendIds(Bundle savedInstanceState) {
        return new String[]{"pay_success"};
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pay:
                // Resetting the counter here gives each new payment attempt its own three retries.
                retryCount = 0;
                loadData(LOAD_ID_PAY_SUBMIT, 2);
                UMengUtils.onEvent("client_Marryu99_TrueNamePage_GoPay_click");
                break;
            case R.id.rl_pay_type_ali:
                payChannel = 2;
                updateChannelSelector();
                break;
            case R.id.rl_pay_type_wechat:
                payChannel = 1;
                updateChannelSelector();
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        product = (OnlineProductListInfo.ProductInfo) getArguments().getSerializable("product");
        inviteCode = getArguments().getString("inviteCode");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_pay_common, null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        MsgCenter.unregisterLocalReceiver(wechatPayReceiver);
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        // A failed status request is retried like an unpaid answer rather than reported. Failures
        // of the other actions keep the base handling.
        if (action == LOAD_ID_PAY_CHECK) {
            retryPayCheck();
        } else {
            super.onFail(action, loadType, result, params);
        }
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == LOAD_ID_PAY_SUBMIT) {
            // The pay check request later reads payInfo.orderId, so a check only makes sense after
            // a submit has returned here. Any channel other than 2 is treated as WeChat.
            payInfo = (OnlinePayInfo) result;
            if (payChannel == 2) {
                startAlipay(payInfo.payParam);
            } else {
                launchPay(payInfo);
            }

        } else if (action == LOAD_ID_PAY_CHECK) {
            OnlinePayCheckInfo payCheckInfo = (OnlinePayCheckInfo) result;
            // On a paid order, friend fragments get a "pay"="success" bundle, the user detail is
            // reloaded, and the result dialog or exit follows.
            if (payCheckInfo.isPaid) {
                Bundle bundle = new Bundle();
                bundle.putString("pay", "success");
                notifyFriendsDataChange(bundle);
                ToastUtils.showShort(getActivity(), "支付成功");
                loadUserDetail();

                showPayResultDialog(true);
            } else {
                retryPayCheck();
            }
        } else if (action == LOAD_ID_INVITE_CHECK) {
            // Only this path moves a typed code into inviteCode, which is the field the order
            // request sends. Typing alone does not change what is submitted.
            inviteCode = inviteCodeEdit.getText().toString();
            productPriceView.setText("¥" + StringUtils.formatDecimal(product.price));
            inviteErrorView.setText("使用对方邀请码，各得" + product.giveCoinNum + "九九币");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back via the hardware key logs the same event as the title-bar back button, but only
            // if the invite field was ever focused. The key is then handled by the base class
            // either way.
            if (inviteCodeFocused) {
                UMengUtils.onEvent("pay_click_invite_back");
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPreAction(int action, int loadType) {
        super.onPreAction(action, loadType);
        // Only the status check gets a specific loading message. Submit and invite check use
        // whatever the base class shows.
        if (action == LOAD_ID_PAY_CHECK) {
            getLoadingView().showLoading("正在查询支付状态");
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... values) {
        super.onProcess(action, loadType, values);
        // Starts from the common request params, then adds the fields for each action.
        ArrayList<KeyValuePair> params = this.getParams();
        if (action == LOAD_ID_PAY_SUBMIT) {
            params.add(new KeyValuePair("payChannel", String.valueOf(payChannel)));
            String url = "";
            // The endpoint depends on productType. Type 2 sends productId and an optional
            // inviteCode; type 1 sends only the optional inviteCode, with no productId; types 3
            // and 4 send only productId. For any other type the url stays empty. Every order
            // carries payChannel.
            if (product.productType == 2) {
                url = OnlineService.buildUrl("product/vipOrder");
                if (!TextUtils.isEmpty(inviteCode)) {
                    params.add(new KeyValuePair("inviteCode", inviteCode));
                }
                params.add(new KeyValuePair("productId", product.productId + ""));
            } else if (product.productType == 1) {
                url = OnlineService.buildUrl("product/authOrder");
                if (!TextUtils.isEmpty(inviteCode)) {
                    params.add(new KeyValuePair("inviteCode", inviteCode));
                }
            } else if (product.productType == 3) {
                url = OnlineService.buildUrl("product/coinOrder");
                params.add(new KeyValuePair("productId", product.productId + ""));
            } else if (product.productType == 4) {
                url = OnlineService.buildUrl("product/indexTopOrder");
                params.add(new KeyValuePair("productId", product.productId + ""));
            }
            DataAcquirer<OnlinePayInfo> acquirer = new DataAcquirer<>();
            return acquirer.post(url, params, new OnlinePayInfo());
        } else if (action == LOAD_ID_PAY_CHECK) {
            String url = OnlineService.buildUrl("product/orderPayInfo");
            // Uses the orderId from the most recent successful submit.
            params.add(new KeyValuePair("orderId", payInfo.orderId));
            DataAcquirer<OnlinePayCheckInfo> acquirer = new DataAcquirer<>();
            return acquirer.post(url, params, new OnlinePayCheckInfo());
        } else if (action == LOAD_ID_INVITE_CHECK) {
            String url = OnlineService.buildUrl("user/checkInviteCode");
            // Reads the edit field directly, because inviteCode is only updated after this check
            // returns.
            params.add(new KeyValuePair("inviteCode", inviteCodeEdit.getText().toString()));
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
            return acquirer.post(url, params, new BaseObject());
        }
        return null;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("商品支付");
        view.findViewById(R.id.tv_pay).setOnClickListener(this);
        view.findViewById(R.id.rl_pay_type_ali).setOnClickListener(this);
        view.findViewById(R.id.rl_pay_type_wechat).setOnClickListener(this);
        if (product.productType == 1) {
            productNameView.setText("实名认证");
        } else {
            productNameView.setText(product.productName);
        }
        // The first display shows the raw price. Later updates go through
        // StringUtils.formatDecimal.
        productPriceView.setText("¥" + product.price);
        // Alipay is the preselected channel each time the view is created.
        payChannel = 2;
        updateChannelSelector();

        IntentFilter filter = new IntentFilter();
        filter.addAction("wechat_pay");
        // Paired with the unregister in onDestroyImpl. WeChat results reach this fragment only
        // through this broadcast.
        MsgCenter.registerLocalReceiver(wechatPayReceiver, filter);

        // A code passed in by the caller is locked in the field and validated immediately, so no
        // focus or text listeners are attached in that case.
        if (!TextUtils.isEmpty(inviteCode)) {
            inviteCodeEdit.setText(inviteCode);
            inviteCodeEdit.setEnabled(false);
            loadData(LOAD_ID_INVITE_CHECK, 2);
        } else {
            inviteCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // The event is sent only on the first focus change; later changes just keep
                    // the flag true.
                    if (!inviteCodeFocused) {
                        UMengUtils.onEvent("pay_click_invite");
                    }
                    inviteCodeFocused = true;
                }
            });
            inviteCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The check fires only at exactly six characters. Typing the fifth character
                    // resets the shown price and clears the error text, and the sixth sends
                    // "user/checkInviteCode".
                    if (charSequence.length() == 6) {
                        loadData(LOAD_ID_INVITE_CHECK, 2);
                    } else {
                        payAmount = product.price;
                        productPriceView.setText("¥" + StringUtils.formatDecimal(payAmount));
                        inviteErrorView.setText("");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Dropping below six characters discards any previously checked code, so the
                    // next order is sent without one.
                    if (editable.length() < 6) {
                        inviteCode = "";
                        inviteErrorView.setText("");
                    }
                }
            });
        }
        // Types 1 and 4 hide the invite row. For type 1, a code passed in arguments is still sent
        // with the order.
        if (product.productType == 1 || product.productType == 4) {
            view.findViewById(R.id.rl_invite).setVisibility(View.GONE);
            view.findViewById(R.id.tv_invite_error).setVisibility(View.GONE);
        }
        UMengUtils.onEvent("pay_load");

        // The title-bar back button goes through the overridden finish, so the exit-dialog rule
        // applies here too.
        getTitleBar().getBackImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inviteCodeFocused) {
                    UMengUtils.onEvent("pay_click_invite_back");
                }
                PayFragment.this.finish();
            }
        });
        UMengUtils.onEvent("client_Marryu99_TrueNamePage_Pay_view");
    }

    private void updateChannelSelector() {
        // Channel 1 marks the WeChat radio as selected. Any other value marks Alipay.
        if (payChannel == 1) {
            aliSelectorView.setImageResource(R.drawable.icon_radio_u);
            wxSelectorView.setImageResource(R.drawable.icon_radio_s);
        } else {
            aliSelectorView.setImageResource(R.drawable.icon_radio_s);
            wxSelectorView.setImageResource(R.drawable.icon_radio_u);
        }
    }

    private BroadcastReceiver wechatPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("wechat_pay")) {
                    int type = intent.getIntExtra("type", -1);
                    LogUtil.debug("wechatPay", "type:" + type);
                    // Type 0 starts polling through retryPayCheck, so that call counts as the
                    // first retry and the first check runs after one second. Any other value,
                    // including the -1 used when "type" is missing, shows the failure dialog.
                    if (type == 0) {
                        retryPayCheck();

                    } else {
                        showPayResultDialog(false);
                    }
                }
            }
        }
    };

    /**
     * Cleared once the activity dialog has been shown, so the next finish closes the fragment
     * directly instead of offering the dialog again.
     */
    private boolean exitDialogEnabled = true;

    /**
     * Picks the last activity with popType 1. For example, popTypes [2, 1, 1] select the third
     * entry. With no config or no such activity, the fragment closes at once.
     */
    private void showExitDialog() {
        if (configService.getConfig() != null) {
            List<OnlineActivityInfo> activities = configService.getConfig().popActivities;
            OnlineActivityInfo activityDialog = null;
            if (activities.size() > 0) {
                for (int i = 0; i < activities.size(); i++) {
                    if (activities.get(i).popType == 1) {
                        activityDialog = activities.get(i);
                    }
                }
            }
            if (activityDialog != null) {
                UMengUtils.onEvent("client_Marryu99_TrueNamePage_Dialog_trigger");
                DialogUtils.createActivityDialog(getActivity(), activityDialog, new DialogFragment.OnDialogListener() {
                    @Override
                    public void onItemClick(DialogFragment<?> dialog, int which) {
                        // Button 0 opens InviteActivityFragment without closing this fragment. Any
                        // other button closes it through onExit, which bypasses the overridden
                        // finish.
                        if (which == 0) {
                            UMengUtils.onEvent("client_Marryu99_TrueNamePage_Dialog_click");
                            showFragment(newFragment(getActivity(), InviteActivityFragment.class));
                        } else {
                            onExit();
                        }
                        dialog.dismiss();
                    }
                }).show(this);
                exitDialogEnabled = false;
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }

    }

    private void onExit() {
        // Calls the base finish directly, so the exit-dialog check in this class's finish is
        // skipped.
        super.finish();
    }

    private void showPayResultDialog(final boolean pasSucc) {
        if (pasSucc) {
            UMengUtils.onEvent("client_Marryu99_TrueNamePage_PaySuc_trigger");
        }
        // A successful type 1 payment closes the fragment right away, with no dialog. Otherwise
        // the dialog is shown. Confirming a success dialog calls the overridden finish; confirming
        // a failure dialog only dismisses it, so the user stays on this page.
        if (product.productType == 1 && pasSucc) {
            onExit();
        } else {
            DialogUtils.createPayResultDialog(getActivity(), pasSucc, new DialogFragment.OnDialogListener() {
                @Override
                public void onItemClick(DialogFragment<?> dialog, int which) {
                    dialog.dismiss();
                    if (pasSucc) {
                        finish();
                    }
                }
            }).show(PayFragment.this);
        }
    }

    //微信支付
    private void launchPay(OnlinePayInfo payInfo) {
        // Passes the server-issued WeChat parameters through unchanged. The outcome comes back
        // later as the "wechat_pay" broadcast handled by wechatPayReceiver.
        payService.payWechat(getActivity(), payInfo.appId, payInfo.partnerId, payInfo.prepayId, payInfo.packageValue, payInfo.nonceStr, payInfo.timeStamp, payInfo.paySign);
    }

    private void startAlipay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
        // handed to payHandler, and handleMessage does not check msg.what.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Counts 1, 2 and 3 each schedule another status check one second later on the UI thread. The
     * fourth call, reached after three unpaid or failed answers, restores the content and shows
     * the failure dialog.
     */
    private void retryPayCheck() {
        retryCount++;
        if (retryCount > 3) {
            showContent();
            showPayResultDialog(false);
        } else {
            getLoadingView().showLoading();
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData(LOAD_ID_PAY_CHECK, 2);
                }
            }, 1000);
        }
    }

    /**
     * Holds the three known entries of the Alipay result map so handleMessage can read the status.
     */
    public class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(Map<String, String> rawResult) {
            // A null map leaves all three fields null, so TextUtils.equals against "9000" fails
            // and the payment counts as failed. Keys other than these three are ignored.
            if (rawResult == null) {
                return;
            }
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            return resultStatus;
        }

        /**
         * @return the result
         */
        public String getResult() {
            return result;
        }
    }
}
