/*
 * Adds no fields of its own and leaves parsing of the response to the BaseObject parse it calls.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class PsdInfo extends BaseObject {

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		jsonObject.optString("data");
	}
}
