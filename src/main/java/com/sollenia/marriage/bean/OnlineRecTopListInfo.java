/*
 * Reads a day count and a list of day strings from the response's "data" object. setDays is
 * created empty in the constructor and then appended to, so parsing twice on one instance keeps
 * the earlier days.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineRecTopListInfo extends BaseObject {
    public int leftDays;
    public List<String> setDays;

    public OnlineRecTopListInfo() {
        setDays = new ArrayList<>();
    }


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            leftDays = data.optInt("leftDays");
            JSONArray array = data.optJSONArray("setDays");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    setDays.add(array.optString(i));
                }
            }
        }
    }
}
