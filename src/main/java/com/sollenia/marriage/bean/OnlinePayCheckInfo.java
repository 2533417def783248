/*
 * Sets isPaid when the response's top-level "data" value equals 1; any other value, or a missing
 * key, gives false.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlinePayCheckInfo extends BaseObject {
    public boolean isPaid;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        isPaid = jsonObject.optInt("data")==1;
    }
}
