/*
 * Reads an upload token, its expiry and a domain name from the "data" object when there is one,
 * and otherwise from the top-level response.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 上传token
 */
public class OnlineUploadInfo extends BaseObject {
    public String token, domainName;//token
    public long expiredTimeStamp;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject.optJSONObject("data") != null) {
            jsonObject = jsonObject.optJSONObject("data");
        }
        token = jsonObject.optString("token");
        // optLong gives 0 when the key is missing.
        expiredTimeStamp = jsonObject.optLong("expiredTimeStamp");
        domainName = jsonObject.optString("domainName");
    }
}
