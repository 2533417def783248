/*
 * Turns the response's "data" array into OnlineDynamicReviewInfo items through their JSONObject
 * constructor.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class OnlineReviewListInfo extends BaseObject {
    /**
     * Stays null rather than empty when "data" is missing, is not an array or is an empty array,
     * so callers must check for null.
     */
    public List<OnlineDynamicReviewInfo> reviewList;
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray data = jsonObject.optJSONArray("data");
        if(data!=null&&data.length()>0){
            reviewList = new ArrayList<OnlineDynamicReviewInfo>();
            for (int i = 0; i < data.length(); i++) {

                reviewList.add(new OnlineDynamicReviewInfo(data.optJSONObject(i)));
            }
        }
    }
}
