/*
 * Response type whose parse stores the top-level data value as an int in coins, 0 when it is
 * missing or not numeric.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineCoinsInfo extends BaseObject {

    public int coins;

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        coins = data.optInt("data");
    }
}
