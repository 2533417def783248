package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 消息状态
 */
public class OnlineMessageStatusInfo extends BaseObject {
    public int complaintStatus;
    public int msgStatus;
    public int matchScore;
    public int isBlack;
    public String msg;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Requires a "data" object. There is no null check before the fields are read.
        JSONObject data = jsonObject.optJSONObject("data");
        complaintStatus = data.optInt("complaintStatus");
        msgStatus = data.optInt("msgStatus");
        matchScore = data.optInt("matchScore");
        isBlack = data.optInt("isBlack");
        msg = data.optString("msg");

    }
}
