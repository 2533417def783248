/*
 * Contract for taking payments; results reach callers only through the observer returned by
 * getObserver, not as return values.
 */
package com.sollenia.marriage.services.pay;

import android.app.Activity;

import com.solsabex.framework.service.BaseService;
import com.sollenia.marriage.bean.OnlineProductListInfo;

public interface PayService extends BaseService {
    /**
     * 支付一个商品
     *
     * @param activity      activity
     * @param productInfo   商品信息
     * @param inviteCode     受邀请码
     */
    void payProduct(Activity activity, OnlineProductListInfo.ProductInfo productInfo, int payChannel,String inviteCode);


    /**
     * @param activity      activity
     */
    void payWechat(Activity activity, String appId, String partnerId, String prepayId,
                       String packageValue, String nonceStr, String timestamp, String sign);


    /**
     * The one observer all payment progress and final outcomes go through; add listeners here
     * before paying.
     */
    PayServiceObserver getObserver();

}
