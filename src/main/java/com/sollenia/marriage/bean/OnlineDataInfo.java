/*
 * Response type whose parse keeps the top-level data value as a string; an object or number there
 * is stored as its JSON text.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineDataInfo extends BaseObject {

    public String data;

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        this.data = data.optString("data");
    }

}
