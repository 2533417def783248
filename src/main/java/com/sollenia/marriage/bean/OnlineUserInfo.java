package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineUserInfo extends BaseObject {
    public String dataJson;
    public UserItem userItem;
    public int delStep;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        // Keeps the raw "data" text alongside the parsed UserItem. Both stay unset when "data"
        // is not an object.
        if (data != null) {
            dataJson = data.toString();
            userItem = new UserItem(data);
        }
        int tradeCharge = jsonObject.optInt("tradeCharge");
        // delStep comes from the top level of the response, not from "data".
        delStep = jsonObject.optInt("delStep");
    }
}
