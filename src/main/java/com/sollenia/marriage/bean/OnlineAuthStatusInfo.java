/*
 * Response type for an authentication status reply: parse stores pictureUrl and status from the
 * data object.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineAuthStatusInfo extends BaseObject {

    public String pictureUrl;
    public int status;

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        JSONObject result = data.optJSONObject("data");
        // When data is absent or not an object, pictureUrl stays null and status stays 0.
        if (null != result) {
            long addTime = result.optLong("addTime");
            int authenticationType = result.optInt("authenticationType");
            String carBrand = result.optString("carBrand");
            int education = result.optInt("education");
            String fullName = result.optString("fullName");
            String houseCityId = result.optString("houseCityId");
            int id = result.optInt("id");
            String idCardNo = result.optString("idCardNo");
            this.pictureUrl = result.optString("pictureUrl");
            String reason = result.optString("reason");
            this.status = result.optInt("status");
            long updateTime = result.optLong("updateTime");
            String userId = result.optString("userId");
            String videoUrl = result.optString("videoUrl");
        }
    }
}
