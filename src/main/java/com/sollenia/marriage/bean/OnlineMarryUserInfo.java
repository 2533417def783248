/*
 * Holds a user summary. parseFields copies fields from one user JSON object, derives realNameAuth
 * and authStatus from the same "isRealNameAuth" code, builds display tags and appends
 * authentication entries. parse only calls the superclass parse and fills none of these fields.
 * Equality compares userId.
 */
package com.sollenia.marriage.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.sollenia.marriage.utils.PickerUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMarryUserInfo extends BaseObject implements Serializable {

    /**
     * sex is set only by the int constructor; parseFields leaves it unchanged.
     */
    public int vipType, sex = -1;//vip类型
    public String id, headPhoto, userId, nickName, liveCity, occupation, introduction;//ID,头像,用户ID，昵称,所在城市,职业，自我介绍
    public int levelNum, age, height, charm, constellation, expectMarryTime, matchScore, likeEach;//等级,年龄,身高,魅力值,星座,期望结婚时间,匹配度，是否互相喜欢
    public boolean realNameAuth;//是否已实名
    public int authStatus;//实名状态 0 未认证, 1 或 2 已认证, 2 已完成视频认证
    public int pictureNum;
    public List<String> tags = new ArrayList<String>();
    public List<Authentication> authenticationList = new ArrayList<Authentication>(); //认证列表

    public OnlineMarryUserInfo() {

    }

    public OnlineMarryUserInfo(int sex) {
        this.sex = sex;
    }

    public void parseFields(JSONObject json) {
        age = json.optInt("age");
        expectMarryTime = json.optInt("expectMarryTime");
        levelNum = json.optInt("levelNum");
        json.optInt("sex");
        vipType = json.optInt("vipType");
        headPhoto = json.optString("headPhoto");
        userId = json.optString("userId");
        nickName = json.optString("nickName");
        liveCity = json.optString("liveCity");
        // A code of 1 or 2 counts as verified, and any other code gives false, while authStatus
        // keeps the raw code.
        realNameAuth = (json.optInt("isRealNameAuth") == 1 || json.optInt("isRealNameAuth") == 2);
        authStatus = json.optInt("isRealNameAuth");
        age = json.optInt("age");
        height = json.optInt("height");
        int weight = json.optInt("weight");
        introduction = json.optString("introduction");
        String likeTime = json.optString("likeTime");
        String inviteCode = json.optString("inviteCode");
        pictureNum = json.optInt("pictureNum");
        charm = json.optInt("charm");
        constellation = json.optInt("constellation");
        occupation = json.optString("occupation");
        id = json.optString("id");
        matchScore = json.optInt("matchScore");
        likeEach = json.optInt("likeEach");
        // Tags are appended, not replaced, so calling parseFields twice repeats them. For age 28,
        // height 170, constellation 0 and an empty occupation, the tags are "28岁" and "170cm"; a
        // value of 0, including a missing key, adds no tag.
        if (age > 0) {
            tags.add(age + "岁");
        }
        if (height > 0) {
            tags.add(height + "cm");
        }
        if (constellation > 0) {
            // Constellation codes start at 1, so code 1 takes the first option; a code larger than
            // the option list's size throws IndexOutOfBoundsException.
            tags.add(PickerUtils.getConstellationOptions(false).get(constellation - 1));
        }
        if (!TextUtils.isEmpty(occupation)) {
            tags.add(occupation);
        }
        // A failure in fillFromJson ends the loop early but keeps the entries already added.
        try {
            JSONArray authenticationArray = json.optJSONArray("authenticationList");
            if (authenticationArray != null) {
                for (int i = 0; i < authenticationArray.length(); i++) {
                    Authentication item = new Authentication();
                    item.fillFromJson(authenticationArray.optJSONObject(i));
                    authenticationList.add(item);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != OnlineMarryUserInfo.class) {
            return false;
        }
        OnlineMarryUserInfo info = (OnlineMarryUserInfo) obj;
        // userId on this instance must be non-null. parseFields sets it, but an instance that has
        // only been through a constructor still holds null here.
        return userId.equals(info.userId);
    }
}
