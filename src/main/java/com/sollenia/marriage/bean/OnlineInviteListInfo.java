/*
 * Parses an invitation list response whose "data" is a JSON array. Each element is read by
 * InviteInfo.parseFields into a new InviteInfo, which is appended to inviteList in array order.
 * The list is created empty in the constructor and only grows.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀约列表
 */
public class OnlineInviteListInfo extends BaseObject {
    public List<InviteInfo> inviteList;
    public OnlineInviteListInfo() {
        inviteList = new ArrayList<>();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A "data" value that is not an array leaves inviteList empty.
        JSONArray dataArray = jsonObject.optJSONArray("data");
        if(dataArray!=null){
            for (int i = 0; i < dataArray.length(); i++) {
                InviteInfo info =new InviteInfo();
                info.parseFields(dataArray.optJSONObject(i));
                inviteList.add(info);
            }
        }
    }

    /**
     * This is a static nested class, so it can be created without an outer OnlineInviteListInfo.
     */
    public static class InviteInfo {
        public String addTime;
        public String inviteId;
        public String toUserName;
        public String toUserHeadPhoto;
        public String memo;
        public String inviteType;

        /**
         * Reads with opt getters, so an absent key leaves a string field as the empty string
         * rather than null.
         */
        public void parseFields(JSONObject json) {
            addTime = json.optString("addTime");
            json.optString("fromUserId");
            inviteId = json.optString("inviteId");
            json.optString("orderId");
            json.optString("toUserId");
            toUserName = json.optString("toUserName");
            toUserHeadPhoto = json.optString("toUserHeadPhoto");
            json.optInt("status");
            json.optInt("toUserVipType");
            inviteType = json.optString("inviteType");
            json.optInt("status");
            memo = json.optString("memo");
        }
    }
}
