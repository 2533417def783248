/*
 * Reads likeCount straight from the response's top-level "data" value; it becomes 0 when that
 * value is missing or not numeric.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 喜欢
 */
public class OnlineUserLikeInfo extends BaseObject {
    public int likeCount;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        likeCount = jsonObject.optInt("data");
    }
}
