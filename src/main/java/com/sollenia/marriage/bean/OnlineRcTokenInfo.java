/*
 * Reads a token and a userId from the response's "data" object after the superclass parse. Both
 * stay null when "data" is not an object.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineRcTokenInfo extends BaseObject {
    public OnlineRcTokenInfo(){

    }

    public String token,//Token
        userId;//用户号
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if(data!=null){
            token = data.optString("token");
            userId = data.optString("userId");
        }
    }
}
