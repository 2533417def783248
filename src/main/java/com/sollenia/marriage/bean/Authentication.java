/*
 * Serializable holder of a user's authentication record, filled from a JSON object by
 * fillFromJson.
 */
package com.sollenia.marriage.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Authentication implements Serializable {

    public String addTime;

    public int authenticationType;
    public String carBrand;
    public int education;
    public String fullName;
    public String houseCityId;
    public String idCardNo;
    public String pictureUrl;
    public String school;
    public int status;
    public String updateTime;

    /**
     * Overwrites all eleven fields on each call, so calling it again with another object replaces
     * every value. optString and optInt turn missing keys into "" or 0 rather than leaving null.
     */
    public void fillFromJson(JSONObject data) {
        this.addTime = data.optString("addTime");
        this.carBrand = data.optString("carBrand");
        this.fullName = data.optString("fullName");
        this.idCardNo = data.optString("idCardNo");
        this.pictureUrl = data.optString("pictureUrl");
        this.updateTime = data.optString("updateTime");
        String userId = data.optString("userId");
        String videoUrl = data.optString("videoUrl");
        this.authenticationType = data.optInt("authenticationType");
        this.education = data.optInt("education");
        this.houseCityId = data.optString("houseCityId");
        this.school = data.optString("school");
        int id = data.optInt("id");
        this.status = data.optInt("status");
    }
}
