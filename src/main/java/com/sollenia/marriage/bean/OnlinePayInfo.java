/*
 * Collects payment parameters from the response's "data" object after the superclass parse. When
 * there is no such object, every field stays null.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlinePayInfo extends BaseObject {
    public String packageValue, prepayId, nonceStr, timeStamp, partnerId;//packageValue,prepayId,nonceStr,timeStamp,partnerId
    public String orderId, paySign, appId;//订单号,支付签名,appid
    public String payParam;//支付参数

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            appId = data.optString("appId");
            nonceStr = data.optString("nonceStr");
            orderId = data.optString("orderId");
            // The JSON key is "package", which is a Java keyword, so the value is stored as
            // packageValue.
            packageValue = data.optString("package");
            paySign = data.optString("paySign");
            String signType = data.optString("signType");
            timeStamp = data.optString("timeStamp");
            payParam = data.optString("payParam");
            prepayId = data.optString("prepayId");
            partnerId = data.optString("partnerId");
        }
    }


}
