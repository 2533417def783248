/*
 * Banner entry built from one JSON object, keeping its image and link URLs; missing keys become
 * empty strings.
 */
package com.sollenia.marriage.bean;

import org.json.JSONObject;

public class BannerItem {

    public String imageUrl;
    public String linkUrl;

    public BannerItem(JSONObject obj) {
        this.imageUrl = obj.optString("imageUrl");
        this.linkUrl = obj.optString("linkUrl");
        int id = obj.optInt("id");
        String name = obj.optString("name");
    }
}
