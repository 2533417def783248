/*
 * One article, filled either from a bare JSON object through fillFromJson or from a reply's data
 * object through parse. It is Serializable so ArticalItemFragment can put it in a Bundle for the
 * detail screen, and it is the element type the article list adapter binds.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineArticalInfo extends BaseObject implements Serializable {


    public String addTime;
    public String content;
    public String id;
    public String picture;
    public int reviewCount;
    public String title;
    public String summary;

    public void fillFromJson(JSONObject data) {
        this.content = data.optString("content");
        this.id = data.optString("id");
        String link = data.optString("link");
        this.picture = data.optString("picture");
        this.title = data.optString("title");
        this.summary = data.optString("summary");
        this.addTime = data.optString("addTime");
        // Every "T" becomes a space and the "+08:00" suffix is dropped, so a time written as
        // "<date>T10:30:00+08:00" displays as "<date> 10:30:00".
        this.addTime = this.addTime.replace("T", " ").replace("+08:00", "");
        int praiseCount = data.optInt("praiseCount");
        this.reviewCount = data.optInt("reviewCount");
        int browseCount = data.optInt("browseCount");
        int categoryId = data.optInt("categoryId");
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        JSONObject object = data.optJSONObject("data");
        if (object != null) {
            fillFromJson(object);
        }
    }
}
