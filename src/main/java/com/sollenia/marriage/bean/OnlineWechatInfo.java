/*
 * Keeps the response's "data" value as a string in wechat, after the base class parse; a missing
 * key gives an empty string.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineWechatInfo extends BaseObject {

	public String wechat;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		wechat = jsonObject.optString("data");
	}
}
