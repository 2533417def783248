/*
 * Turns each entry of the response's "data" array into a MsgUserItem and appends it to userItems,
 * after the base class has parsed the rest of the response.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineUserMsgListInfo extends BaseObject {
	
	/**
	 * Starts empty and is only ever appended to, so parsing two responses into one instance keeps
	 * the users from both.
	 */
	public List<MsgUserItem> userItems = new ArrayList<MsgUserItem>();
	
	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONArray array = jsonObject.optJSONArray("data");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				MsgUserItem item = new MsgUserItem();
				JSONObject obj = array.optJSONObject(i);
				
				item.headPhoto = obj.optString("headPhoto");
				item.nickName = obj.optString("nickName");
				item.userId = obj.optString("userId");
				item.vipType = obj.optInt("vipType");
				item.age = obj.optInt("age");
				item.height = obj.optInt("height");
				item.expectMarryTime = obj.optInt("expectMarryTime");
				obj.optInt("isRealNameAuth");
				userItems.add(item);
			}
		}
	}
}
