/*
 * Response type whose parse stores the top-level data value as an int in count, 0 when it is
 * missing or not numeric.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineCountInfo extends BaseObject {

    public int count;

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        count = data.optInt("data");
    }

}
