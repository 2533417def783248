/*
 * Takes a purchase from order creation to a final result. payProduct asks the server for an order
 * on a background task, and startPay hands it either to the Alipay SDK on a worker thread or to
 * the WeChat SDK. The SDK outcome comes back as a Handler message (Alipay) or a local broadcast
 * (WeChat), and an SDK success is followed by checkPayResult, which polls the order endpoint
 * before notifyPayResult settles the outcome on the UI thread. Listeners see status 0 when the
 * order is requested, 1 when the order reply arrives, 2 when the SDK reports back, 3 on each
 * server check and 4 just before the final result. State for the current payment lives in fields
 * that each entry point overwrites.
 */
package com.sollenia.marriage.services.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.bean.OnlinePayCheckInfo;
import com.sollenia.marriage.bean.OnlinePayInfo;
import com.sollenia.marriage.bean.OnlineProductListInfo;
import com.sollenia.marriage.utils.OnlineService;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayServiceImp implements PayService {

    public static String wechatAppId = "YOUR_WECHAT_APP_ID";

    /**
     * Single observer returned by getObserver; every status code and final result is dispatched
     * through it.
     */
    private PayServiceObserver observer = new PayServiceObserver();
    /**
     * Order returned by the server for the current payment; checkPayResult needs its orderId.
     * requestOrder sets it, payWechat clears it.
     */
    private OnlinePayInfo payInfo;
    private Activity activity;
    /**
     * Counts server checks for the current payment; every entry point resets it to 0, and
     * checkPayResult gives up once it exceeds 3.
     */
    private int payAttempts;
    /**
     * Channel passed to payProduct; it is sent with the order request and read by startPay to pick
     * the SDK.
     */
    private int payChannel;
    /**
     * Receives the WeChat outcome as a local broadcast with action wechat_pay and an int extra
     * named type; the constructor registers it and releaseAll unregisters it.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("wechat_pay")) {
                // A missing extra reads as -1, so only an explicit 0 leads to the server check;
                // every other value ends the payment as failed.
                int type = intent.getIntExtra("type", -1);
                LogUtil.debug("wechatPay", "type:" + type);
                // Status 2 is sent for both outcomes, before either the server check or the
                // failure.
                getObserver().dispatchStatusChanged(2);
                if (type == 0) {
                    // success
                    checkPayResult();
                } else {
                    // fail
                    notifyPayResult(false);
                }
            }
        }
    };

    /**
     * Created on the first WeChat payment using that call's app id and reused afterwards;
     * registerApp still runs on every payment.
     */
    private IWXAPI wxApi;

    public PayServiceImp() {
        // Registering here keeps the receiver active from construction until releaseAll.
        IntentFilter filter = new IntentFilter();
        filter.addAction("wechat_pay");
        MsgCenter.registerLocalReceiver(payResultReceiver, filter);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtil.debug("alipay", msg.obj.toString());
            // msg.obj is the map returned by PayTask.payV2; PayResult copies out its resultStatus,
            // result and memo entries.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            LogUtil.debug("result", payResult.toString());

            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String result = payResult.getResult(); // 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();

            getObserver().dispatchStatusChanged(2);

            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 支付成功 去服务器拿一次结果
                checkPayResult();
            } else {
                // 支付失败
                notifyPayResult(false);
            }
        }

        ;
    };

    /**
     * Polls the server for the order's paid flag, one second between tries. Trace: call 1 sets
     * payAttempts to 1 and queries; if unpaid, call 2 runs 1000 ms later, then call 3; call 4
     * raises the count to 4 and fails without a query, so at most three queries run. Status 3 goes
     * out on every call, including the one that gives up.
     */
    private void checkPayResult() {
        getObserver().dispatchStatusChanged(3);
        payAttempts++;
        if (payAttempts > 3) {
            // 支付回调 尝试3次失败 主动结束
            notifyPayResult(false);
            return;
        }
        // With no order there is no orderId to query, so the method returns after status 3.
        if (payInfo == null) {
            return;
        }
        AsyncTask<Void, Void, OnlinePayCheckInfo> task = new AsyncTask<Void, Void, OnlinePayCheckInfo>() {

            @Override
            protected OnlinePayCheckInfo doInBackground(Void... params) {
                // Runs off the UI thread and posts the user token and the stored orderId to
                // product/orderPayInfo.
                List<KeyValuePair> nvps = new ArrayList<KeyValuePair>();
                String url = OnlineService.buildUrl("product/orderPayInfo");
                nvps.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                nvps.add(new KeyValuePair("orderId", payInfo.orderId));

                DataAcquirer<OnlinePayCheckInfo> dataAcquirer =
                        new DataAcquirer<OnlinePayCheckInfo>();
                return dataAcquirer.post(url, nvps, new OnlinePayCheckInfo());
            }

            protected void onPostExecute(OnlinePayCheckInfo result) {
                super.onPostExecute(result);
                // A paid order ends as success; otherwise the next check is scheduled 1000 ms
                // later on the UI thread and counts as another attempt.
                if (result.isPaid) {
                    notifyPayResult(true);
                } else {
                    UiThreadHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            checkPayResult();
                        }
                    }, 1000);
                }
            };
        };
        task.execute();
    }

    /**
     * Removes any queued Alipay result (what 1) and nulls handler, so a payAlipay thread that
     * finishes later sees null and discards its result; unregistering the receiver stops later
     * WeChat broadcasts from being handled.
     */
    @Override
    public void releaseAll() {
        handler.removeMessages(1);
        handler = null;
        MsgCenter.unregisterLocalReceiver(payResultReceiver);
    }

    /**
     * 描述：支付宝支付结果对象.
     */
    public class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Copies the three known keys from the Alipay result map and ignores any others; a null
         * map leaves every field null, which handleMessage treats as failure.
         */
        public PayResult(Map<String, String> rawResult) {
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
            // Formats all three fields for the debug log in handleMessage.
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result=" + "{" + result + "}";
        }

        /**
         * @return the result
         */
        public String getResult() {
            return result;
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            return resultStatus;
        }
    }

    /**
     * Posts to the UI thread, so listeners get status 4 and then onPayFinished there in that
     * order, whether the caller is the broadcast receiver, the Handler or an AsyncTask callback.
     */
    private void notifyPayResult(final boolean success) {
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                getObserver().dispatchStatusChanged(4);
                getObserver().dispatchPayFinished(success);
            }
        });
    }

    @Override
    public PayServiceObserver getObserver() {
        return observer;
    }


    /**
     * Starts a WeChat payment from parameters the caller already has, with no order request; it
     * resets attempts and clears payInfo. The package value sent is the fixed string Sign=WXPay.
     * sendReq's boolean is only logged, and the outcome arrives later through payResultReceiver.
     */
    @Override
    public void payWechat(Activity activity, String appId, String partnerId, String prepayId, String packageValue, String nonce, String timeStamp, String sign) {
        this.activity = activity;
        payAttempts = 0;
        payInfo = null;

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(BaseApp.getContext(), appId);
        }
        wxApi.registerApp(appId);

        PayReq payRequest = new PayReq();
        payRequest.appId = appId;
        payRequest.partnerId = partnerId;
        payRequest.prepayId = prepayId;
        payRequest.packageValue = "Sign=WXPay";
        payRequest.nonceStr = nonce;
        payRequest.timeStamp = timeStamp;
        payRequest.sign = sign;

        LogUtil.debug("wechatpay", "" + payRequest.toString());

        LogUtil.debug("wechatpay", "" + wxApi.sendReq(payRequest));
    }

    /**
	 * 支付宝支付
	 * @param orderString 服务端获取的支付字符串
	 */
    public void payAlipay(final Activity activity, final String orderString) {
        // Resets attempts but leaves payInfo alone, so the order stored by requestOrder is still
        // there for checkPayResult.
        this.activity = activity;
        payAttempts = 0;
        // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a new thread and
        // hands its result back through handler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderString, true);

                Message msg = new Message();
                msg.obj = result;
                msg.what = 1;
                // Reading the field once into a local means a releaseAll that nulls handler
                // between the check and the send cannot cause a null dereference; after release
                // the result is simply dropped.
                Handler currentHandler = handler;
                if (currentHandler != null) {
                    currentHandler.sendMessage(msg);
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Builds the WeChat request from the server order, with paySign sent as sign and appId used to
     * both create and register the API. Unlike payWechat it keeps payInfo, so a broadcast success
     * can be checked against this order.
     */
    public void startWechatPay(Activity activity, OnlinePayInfo info) {
        this.activity = activity;
        payAttempts = 0;

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(BaseApp.getContext(), info.appId);
        }
        wxApi.registerApp(info.appId);

        PayReq payRequest = new PayReq();
        payRequest.appId = info.appId;
        payRequest.partnerId = info.partnerId;
        payRequest.prepayId = info.prepayId;
        payRequest.packageValue = "Sign=WXPay";
        payRequest.nonceStr = info.nonceStr;
        payRequest.timeStamp = info.timeStamp;
        payRequest.sign = info.paySign;

        LogUtil.debug("wechatpay", "" + payRequest.toString());

        LogUtil.debug("wechatpay", "" + wxApi.sendReq(payRequest));
    }


    /**
     * Entry point for a server-side order: it resets the attempt count, saves the activity and
     * channel for startPay, emits status 0 and starts requestOrder. Everything after that is
     * asynchronous.
     */
    @Override
    public void payProduct(Activity activity, OnlineProductListInfo.ProductInfo productInfo, int payChannel,String inviteCode) {
        payAttempts = 0;
        this.activity = activity;
        this.payChannel = payChannel;

        getObserver().dispatchStatusChanged(0);

        requestOrder(productInfo, inviteCode);
    }

    /**
     * Picks the order endpoint from productType and posts the token, payChannel and type-specific
     * fields in the background.
     */
    @SuppressLint("StaticFieldLeak")
    private void requestOrder(final OnlineProductListInfo.ProductInfo productInfo, final String inviteCode) {

        AsyncTask<Void, Void, OnlinePayInfo> task = new AsyncTask<Void, Void, OnlinePayInfo>() {

            @Override
            protected OnlinePayInfo doInBackground(Void... params) {
                List<KeyValuePair> nvps = new ArrayList<KeyValuePair>();
                String url = "";
                nvps.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                nvps.add(new KeyValuePair("payChannel", String.valueOf(payChannel)));

                // Type 2 sends inviteCode (when non-empty) and productId, type 1 sends only
                // inviteCode, and type 3 sends only productId; any other type adds no field and
                // leaves url as it was set.
                if (productInfo.productType == 2) {
                    // vip商品
                    url = OnlineService.buildUrl("product/vipOrder");
                    if (!TextUtils.isEmpty(inviteCode)) {
                        nvps.add(new KeyValuePair("inviteCode", inviteCode));
                    }
                    nvps.add(new KeyValuePair("productId", productInfo.productId + ""));
                } else if ( productInfo.productType == 1) {
                    // 认证服务
                    url = OnlineService.buildUrl("product/authOrder");
                    if (!TextUtils.isEmpty(inviteCode)) {
                        nvps.add(new KeyValuePair("inviteCode", inviteCode));
                    }
                } else if (productInfo.productType == 3) {
                    // 金币
                    url = OnlineService.buildUrl("product/coinOrder");
                    nvps.add(new KeyValuePair("productId", productInfo.productId + ""));
                }

                DataAcquirer<OnlinePayInfo> dataAcquirer =
                        new DataAcquirer<OnlinePayInfo>();
                return dataAcquirer.post(url, nvps, new OnlinePayInfo());
            }

            // Status 1 goes out whether or not the order succeeded. A null reply, or one that
            // isAvailable rejects, ends as failure; otherwise the order is stored in payInfo
            // before startPay so checkPayResult can use its orderId.
            protected void onPostExecute(OnlinePayInfo result) {
                super.onPostExecute(result);
                getObserver().dispatchStatusChanged(1);
                if (result != null && result.isAvailable()) {
                    payInfo = result;
                    startPay(result);
                } else {
                    notifyPayResult(false);
                }
            }
        };
        task.execute();
    }


    /**
     * Alipay receives only the order string in payParam, while WeChat is given the whole order.
     * The parameter shadows the payInfo field, and both hold the same object because requestOrder
     * assigns the field first.
     */
    private void startPay(OnlinePayInfo payInfo) {
        // 渠道2为支付宝，其余走微信
        if (payChannel == 2) {
            payAlipay(activity, payInfo.payParam);
        } else {
            startWechatPay(activity, payInfo);
        }
    }
}
