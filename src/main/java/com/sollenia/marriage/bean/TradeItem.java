package com.sollenia.marriage.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TradeItem implements Serializable {

	public String addTime;

	public TradeItem(JSONObject obj) {
		obj.optInt("actType");
		addTime = obj.optString("addTime");
		if (!TextUtils.isEmpty(addTime)) {
			// Turns "yyyy-MM-ddTHH:mm:ss+08:00" into "yyyy-MM-dd HH:mm:ss"; timestamps with any
			// other offset keep their suffix.
			addTime = addTime.replace("T", " ").replace("+08:00", "");
		}
		obj.optDouble("amount");
		obj.optString("logId");
		obj.optInt("status");
		obj.optString("userId");
		obj.optString("source");
		obj.optString("memo");
	}
}
