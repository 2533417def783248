/*
 * Holds the app's version record, read from the response's "data" object, and can write it back
 * out as a JSON string that uses different key names.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineVersion extends BaseObject {

	public String versionNum;

	public int forceUpdate;

	public String addTime;

	public String newFeature;
	
	public String downloadUrl;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject data = jsonObject.optJSONObject("data");
		if (data != null) {
			addTime = data.optString("addTime");
			downloadUrl = data.optString("downloadUrl");
			newFeature = data.optString("newFeature");
			versionNum = data.optString("versionNum");
			// The server sends this as "isForceUpdate", but toString writes it as "type";
			// versionNum and addTime likewise become "version" and "pubDate", so toString output
			// does not have the shape parse reads.
			forceUpdate = data.optInt("isForceUpdate");
		}
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", forceUpdate);
			json.put("version", versionNum);
			json.put("pubDate", addTime);
			json.put("newFeature", newFeature);
			json.put("downloadUrl", downloadUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
