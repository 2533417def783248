/*
 * Reads three like and view counters from the response's "data" object after the superclass parse.
 * Each counter stays 0 when its key, or the whole "data" object, is missing.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 喜欢数量
 */
public class OnlineLikeCountInfo extends BaseObject {

    public int likeMeNewCount;
    public int likeMeCount;
    public int lookMeNewCount;

    public OnlineLikeCountInfo() {

    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            likeMeCount = data.optInt("likeMeCount");
            likeMeNewCount = data.optInt("likeMeNewCount");
            lookMeNewCount = data.optInt("lookMeNewCount");
        }

    }

}
