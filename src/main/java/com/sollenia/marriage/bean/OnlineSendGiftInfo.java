/*
 * Reads a number from the response's top-level "data". amount starts at 1 but becomes NaN when
 * "data" is missing or not numeric.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 发送礼物
 */
public class OnlineSendGiftInfo extends BaseObject {
    public double amount = 1;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        amount = jsonObject.optDouble("data");
    }
}
