package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of user cards. "data" is the user array, or an object holding leftTime, leftCount and
 * the array under "userList"; users and userList name the same list.
 */
public class OnlineUserListInfo extends BaseObject {

    public List<OnlineMarryUserInfo> userList = new ArrayList<OnlineMarryUserInfo>();
    public List<OnlineMarryUserInfo> users = userList;
    public int leftTime;
    public int leftCount;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        leftTime = jsonObject.optInt("leftTime");
        leftCount = jsonObject.optInt("leftCount");
        JSONArray array = jsonObject.optJSONArray("data");
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            leftTime = data.optInt("leftTime", leftTime);
            leftCount = data.optInt("leftCount", leftCount);
            array = data.optJSONArray("userList");
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                OnlineMarryUserInfo user = new OnlineMarryUserInfo();
                user.parseFields(array.optJSONObject(i));
                userList.add(user);
            }
        }
    }
}
