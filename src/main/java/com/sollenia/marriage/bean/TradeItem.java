/*
 * Builds one trade record from a JSON object, with org.json defaults (empty string, 0, NaN for
 * amount) for any missing key.
 */
package com.sollenia.marriage.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TradeItem implements Serializable {

	public String time, orderNo, typeName, userName;

	public int type, status;

	public double amount;

	public TradeItem(JSONObject obj) {
		type = obj.optInt("actType");
		time = obj.optString("addTime");
		if (!TextUtils.isEmpty(time)) {
			// Every "T" becomes a space and a "+08:00" suffix is removed; a timestamp with any
			// other offset keeps that offset.
			time = time.replace("T", " ").replace("+08:00", "");
		}
		amount = obj.optDouble("amount");
		orderNo = obj.optString("logId");
		status = obj.optInt("status");
		obj.optString("userId");
		userName = obj.optString("userName");
		typeName = obj.optString("source");
		obj.optString("memo");
	}
}
