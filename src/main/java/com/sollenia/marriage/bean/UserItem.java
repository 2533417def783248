/*
 * Builds the logged-in user's record from user JSON and writes it back as a JSON string under the
 * same key names, so toString output can be fed back into the constructor. The nested "stats"
 * object fills the Stats counters.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.app.activity.bean.BasicUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token, userId and nickname are inherited from BasicUserInfo; every other field is declared here.
 */
public class UserItem extends BasicUserInfo {

	public String headPhoto;

	public int levelNum;

	public String birthday;

	public String mobile;

	public int scroll;

	public int sex;

	public int status;
	
	public int headPhotoStatus;
	
	public String wechat;

	/**
	 * The constructor never reads it either, so it stays the empty object created here unless
	 * other code fills it.
	 */
	public OnlineMarryUserDetailInfo detailInfo = new OnlineMarryUserDetailInfo();

	/**
	 * Never null: when the JSON has no "stats" object, the counters keep their default of 0.
	 */
	public Stats stats = new Stats();

	/**
	 * The user's counters, from the "stats" object of the user JSON.
	 */
	public static class Stats implements java.io.Serializable {
		public int invitedCount;
	}

	public UserItem(JSONObject jsonObject) {
		birthday = jsonObject.optString("birthday");
		headPhoto = jsonObject.optString("headPhoto");
		levelNum = jsonObject.optInt("levelNum");
		mobile = jsonObject.optString("mobile");
		scroll = jsonObject.optInt("scroll");
		sex = jsonObject.optInt("sex");
		token = jsonObject.optString("token");
		userId = jsonObject.optString("userId");
		nickname = jsonObject.optString("nickName");
		status = jsonObject.optInt("status");
		// The key is read with a capital H, which matches the key toString writes.
		headPhotoStatus = jsonObject.optInt("HeadPhotoStatus");
		wechat = jsonObject.optString("wechat");
		JSONObject statsJson = jsonObject.optJSONObject("stats");
		if (statsJson != null) {
			stats.invitedCount = statsJson.optInt("invitedCount");
		}
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("birthday", birthday);
			json.put("headPhoto", headPhoto);
			// levelNum is written under both "levelNum" and "levelId". detailInfo is not
			// written at all.
			json.put("levelNum", levelNum);
			json.put("levelId", levelNum);
			json.put("mobile", mobile);
			json.put("scroll", scroll);
			json.put("sex", sex);
			json.put("token", token);
			json.put("userId", userId);
			json.put("nickName", nickname);
			json.put("status", status);
			json.put("wechat", wechat);
			json.put("HeadPhotoStatus", headPhotoStatus);
			// JSONObject.put returns the same object, so the nested stats object is created and
			// filled in a single expression.
			json.put("stats", new JSONObject().put("invitedCount", stats.invitedCount));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
