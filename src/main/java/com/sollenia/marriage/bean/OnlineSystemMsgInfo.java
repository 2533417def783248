/*
 * Reads a system notice from a nested "data" object, or from the top-level response when there is
 * none, so one parse handles both shapes.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineSystemMsgInfo extends BaseObject {
    public String addTime, message, noticeId;
    public int newNum ;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // When "data" holds an object, all reads below come from it instead of the outer object.
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                // Reassigning the parameter changes only this method's local reference; the
                // caller's object is left untouched.
                jsonObject = data;
            }
        }
        String audioUrl = jsonObject.optString("audioUrl");
        String pictureUrl = jsonObject.optString("pictureUrl");
        String videoUrl = jsonObject.optString("videoUrl");
        addTime = jsonObject.optString("addTime");
        message = jsonObject.optString("message");
        noticeId = jsonObject.optString("noticeId");
        int messageType = jsonObject.optInt("messageType");
        // newNum is 0 when the key is absent from whichever object was chosen.
        newNum = jsonObject.optInt("newNum");
        int isNew = jsonObject.optInt("isNew");
    }
}
