/*
 * Holds a user's full profile. After the superclass parse, parse copies scalar fields from the
 * "data" object and builds the album, authentication and gift lists and the optional
 * mate-selection object. Several int fields start at -1, but when "data" is an object optInt
 * overwrites every one of them, giving 0 for a missing key. So -1 survives only when "data" is
 * absent. Two booleans are derived from integer codes compared with 1.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户详细信息
 */
public class OnlineMarryUserDetailInfo extends BaseObject implements Serializable {
    public int age = -1, height = -1, weight = -1, yearIncome = -1, marryStatus = -1, smoke = -1;//年龄身高体重年收入婚姻状况是否抽烟
    public String nickName, liveCity, idCardCity;                      //昵称,所在城市,户籍所在地
    public String nation, userId, headPhoto, introduction;//民族,user_id,首页头像,自我介绍
    public String occupation, birthday, inviteCode, vipExpireTime, mobile;//职业，生日，邀请码，VIP过期时间，手机号
    public int constellation, isRealNameAuth, expectMarryTime, charm, likeUserNum;//星座,是否已实名,期望结婚时间,魅力，喜欢用户数
    public int levelNum, sex = -1, vipType, status, drinkWine, hasChildren = -1, matchScore;
    public int likeEach;
    public int education, houseCar, housePlan, carPlan;//学历,房车,买房计划,买车计划
    public String bloodType, zodiac;//血型,生肖
    public boolean isLike, onlineStatus;
    /**
     * albumList is replaced by a fresh list whenever the response carries an album array, while
     * authenticationList and giftList are appended to. Reparsing one instance therefore duplicates
     * authentication and gift entries but not album entries.
     */
    public List<String> albumList = new ArrayList<String>(); //相册列表
    public List<Authentication> authenticationList = new ArrayList<Authentication>(); //认证列表
    public List<OnlineGiftInfo> giftList = new ArrayList<OnlineGiftInfo>();
    public UserMateSelection userMateSelection;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            age = data.optInt("age");
            JSONArray albumArray = data.optJSONArray("albumList");
            if (albumArray != null) {
                albumList = new ArrayList<>();
                for (int i = 0; i < albumArray.length(); i++) {
                    albumList.add(albumArray.optString(i));
                }
            }
            // An exception from Authentication.fillFromJson is caught and printed. The loop stops
            // at the failing entry but keeps the entries added before it, and the rest of parse
            // continues.
            try {
                JSONArray authenticationArray = data.optJSONArray("authenticationList");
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
            matchScore = data.optInt("matchScore");
            likeEach = data.optInt("likeEach");
            charm = data.optInt("charm");
            constellation = data.optInt("constellation");
            drinkWine = data.optInt("drinkWine");
            expectMarryTime = data.optInt("expectMarryTime");

            // Each element goes straight to the OnlineGiftInfo constructor. A non-object element
            // gives null there, and because this loop is outside the try block, the resulting
            // exception leaves parse.
            JSONArray giftArray = data.optJSONArray("giftList");
            if (giftArray != null) {
                for (int i = 0; i < giftArray.length(); i++) {
                    OnlineGiftInfo info = new OnlineGiftInfo(giftArray.optJSONObject(i));
                    giftList.add(info);
                }
            }
            hasChildren = data.optInt("hasChildren");
            levelNum = data.optInt("levelNum");
            sex = data.optInt("sex");
            vipType = data.optInt("vipType");
            headPhoto = data.optString("headPhoto");
            userId = data.optString("userId");
            nickName = data.optString("nickName");
            liveCity = data.optString("liveCity");
            isRealNameAuth = data.optInt("isRealNameAuth");
            age = data.optInt("age");
            height = data.optInt("height");
            weight = data.optInt("weight");
            yearIncome = data.optInt("yearIncome");
            occupation = data.optString("occupation");
            nation = data.optString("nation");
            marryStatus = data.optInt("marryStatus");
            smoke = data.optInt("smoke");
            introduction = data.optString("introduction");
            // isLike is true only when the code is exactly 1; a code of 0 or 2, or a missing key,
            // gives false.
            isLike = data.optInt("isLike") == 1;
            likeUserNum = data.optInt("likeUserNum");
            idCardCity = data.optString("idCardCity");
            inviteCode = data.optString("inviteCode");
            vipExpireTime = data.optString("vipExpireTime");
            mobile = data.optString("mobile");
            birthday = data.optString("birthday");
            education = data.optInt("education");
            houseCar = data.optInt("houseCar");
            housePlan = data.optInt("housePlan");
            carPlan = data.optInt("carPlan");
            bloodType = data.optString("bloodType");
            zodiac = data.optString("zodiac");
            // userMateSelection is built only when the key holds an object; otherwise it stays null.
            if (data.optJSONObject("userMateSelection") != null) {
                userMateSelection = new UserMateSelection();
                userMateSelection.parse(data.optJSONObject("userMateSelection"));
            }
            status = data.optInt("status");
            // The same rule applies as for isLike: only 1 counts as online.
            onlineStatus = data.optInt("onlineStatus") == 1;
        }
    }

}
