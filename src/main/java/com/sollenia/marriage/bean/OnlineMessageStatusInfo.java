/*
 * Reads message status values from the response's "data" object after the superclass parse: four
 * integer codes and a message string. Each defaults to 0 or the empty string when its key is
 * missing.
 */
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
        // Without a "data" object, nothing further is parsed.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        complaintStatus = data.optInt("complaintStatus");
        msgStatus = data.optInt("msgStatus");
        matchScore = data.optInt("matchScore");
        isBlack = data.optInt("isBlack");
        msg = data.optString("msg");

    }
}
