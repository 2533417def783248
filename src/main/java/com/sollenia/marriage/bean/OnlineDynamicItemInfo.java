/*
 * One dynamic item, filled from a JSON object by fillFromJson with scalar fields, a picture list
 * split from a single string, an optional newest review and the users who praised it. It is
 * Serializable and overrides equals so that two instances with the same id compare equal. List
 * methods that rely on equals, such as indexOf or remove, therefore match items by id.
 */
package com.sollenia.marriage.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineDynamicItemInfo extends BaseObject implements Serializable {

    public String id;
    public String userName;

    public String position;
    public String text;
    public String video;
    public int dynamicType;
    public int age;
    public int sex;
    public int reviewCount;
    public OnlineDynamicReviewInfo newestReview;
    public int praiseCount;

    public String pubTime;
    public boolean isPraised;
    public String audio;

    public int duration;
    public String userId;
    public String headPhoto;
    /**
     * Stays null when the picture key is missing or empty; otherwise it holds the split URLs.
     */
    public List<String> pictures;

    public List<PraiseUserInfo> praiseUsers = new ArrayList<>();

    public void fillFromJson(JSONObject data) {
        id = data.optString("id");
        userId = data.optString("userId");
        String addTime = data.optString("addTime");
        String updateTime = data.optString("updateTime");
        this.headPhoto = data.optString("headPhoto");
        userName = data.optString("userName");
        position = data.optString("position");
        text = data.optString("text");
        video = data.optString("video");
        dynamicType = data.optInt("dynamicType");
        age = data.optInt("age");
        sex = data.optInt("sex");
        reviewCount = data.optInt("reviewCount");
        praiseCount = data.optInt("praiseCount");
        // True only when isPraise is exactly 1.
        isPraised = data.optInt("isPraise") == 1;
        pubTime = data.optString("pubTime");
        audio = data.optString("audio");
        duration = data.optInt("duration");
        // picture urls are joined with "|"
        String photoList = data.optString("picture");
        if (!TextUtils.isEmpty(photoList)) {
            // Splits on a literal pipe, so "a.jpg|b.jpg" gives two entries. Arrays.asList returns
            // a fixed-size list, so calling add or remove on pictures throws
            // UnsupportedOperationException.
            String[] array = photoList.split("\\|");
            if (array != null && array.length > 0) {
                pictures = Arrays.asList(array);
            }
        }
        // newestReview is built only when the key holds an object; otherwise it stays null.
        if (data.optJSONObject("newestReview") != null) {
            newestReview = new OnlineDynamicReviewInfo(data.optJSONObject("newestReview"));
        }
        // Users are appended to praiseUsers, so calling fillFromJson twice on the same instance
        // lists them twice.
        if (data.has("praiseUserList")) {
            JSONArray assets = data.optJSONArray("praiseUserList");
            if (assets != null) {
                for (int i = 0; i < assets.length(); i++) {
                    PraiseUserInfo asset = new PraiseUserInfo();
                    asset.fillFromJson(assets.optJSONObject(i));
                    praiseUsers.add(asset);
                }
            }
        }

    }

    /**
     * Keeps only the praising user's id.
     */
    public static class PraiseUserInfo implements Serializable {
        public String userId;

        public void fillFromJson(JSONObject user) {
            userId = user.optString("userId");
            String nickName = user.optString("nickName");
        }
    }


    /**
     * Two items are equal when both are exactly OnlineDynamicItemInfo and their ids match, with
     * two null ids also counting as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // OnlineDynamicItemInfo.
        if (obj == null || OnlineDynamicItemInfo.class != obj.getClass()) {
            return false;
        }
        OnlineDynamicItemInfo o = (OnlineDynamicItemInfo) obj;
        return id != null ? id.equals(o.id) : o.id == null;
    }
}
