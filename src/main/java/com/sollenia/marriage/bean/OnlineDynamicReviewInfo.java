/*
 * Holds one review entry, filled either by parse, which calls the superclass parse and then reads
 * the nested "data" object, or by the JSONObject constructor, which reads the fields straight from
 * a list element, as OnlineReviewListInfo does. Instances compare equal by reviewId.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineDynamicReviewInfo extends BaseObject implements Serializable {
    public String content;//评论内容
    public String userName;
    public String userId;
    public String replyUserName;
    public String replyUserId;//被回复人id
    public int replyUserSex;
    public int sex;
    /**
     * Starts as "0", but parseFields overwrites it with the "reviewId" string, which is the empty
     * string when the key is absent.
     */
    public String reviewId = "0";  //动态评论id
    public String headPhoto; //评论人头像

    public OnlineDynamicReviewInfo(){

    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A missing "data" key, or one that holds something other than an object, leaves every
        // field at its initial value.
        if(jsonObject.has("data")){
            JSONObject obj = jsonObject.optJSONObject("data");
            if(obj != null){
                parseFields(obj);
            }
        }
    }

    public OnlineDynamicReviewInfo(JSONObject obj){
        parseFields(obj);
    }

    private void parseFields(JSONObject obj){
        String replyReviewId = obj.optString("replyReviewId");
        userName = obj.optString("userName");
        content = obj.optString("content");
        String addTime = obj.optString("addTime");
        String dynamicId = obj.optString("dynamicId");
        replyUserId = obj.optString("replyUserId");
        reviewId = obj.optString("reviewId");
        userId = obj.optString("userId");
        replyUserName = obj.optString("replyUserName");
        int status = obj.optInt("status");
        sex=obj.optInt("sex");
        replyUserSex=obj.optInt("replyUserSex");
        headPhoto=obj.optString("headPhoto");
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || obj.getClass() != OnlineDynamicReviewInfo.class) {
            return false;
        }
        OnlineDynamicReviewInfo info = (OnlineDynamicReviewInfo) obj;

        // Equality rests on reviewId alone, so two entries with the same id but different content
        // compare equal.
        return info != null ? reviewId.equals(info.reviewId) : info.reviewId == null;
    }
}
