/*
 * Parses an invite activity response. The "data" object gives four integer counters and a
 * "userList" array, and each element of that array becomes a UserStatus holding a mobile and a
 * status string. Missing keys leave the counters at 0, and a missing or non-object "data" leaves
 * the list empty.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineInviteActivityInfo extends BaseObject {
    public int checkReact;
    public int checkTarget;
    public int inviteReact;
    public int inviteTarget;
    public List<UserStatus> userList;

    public OnlineInviteActivityInfo() {
        userList = new ArrayList<UserStatus>();
    }


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            checkReact = data.optInt("checkReact");
            checkTarget = data.optInt("checkTarget");
            inviteReact = data.optInt("inviteReact");
            inviteTarget = data.optInt("inviteTarget");
            JSONArray array = data.optJSONArray("userList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    UserStatus userStatus = new UserStatus(item);
                    userList.add(userStatus);
                }
            }
        }
    }


    /**
     * This is a non-static inner class, so every instance is tied to an enclosing
     * OnlineInviteActivityInfo.
     */
    public class UserStatus {
        public String mobile;
        public String status;


        /**
         * A null item, which comes from a non-object array element, throws on the first read.
         */
        public UserStatus(JSONObject item) {
            mobile = item.optString("mobile");
            status = item.optString("status");
        }

    }
}
