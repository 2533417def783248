package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of dynamics from the "data" array; count is the user's total number of dynamics.
 * items and list name the same list.
 */
public class OnlineDynamicListInfo extends BaseObject {

    public List<OnlineDynamicItemInfo> items = new ArrayList<OnlineDynamicItemInfo>();
    public List<OnlineDynamicItemInfo> list = items;
    public int count;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        count = jsonObject.optInt("count");
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                OnlineDynamicItemInfo item = new OnlineDynamicItemInfo();
                item.fillFromJson(array.optJSONObject(i));
                items.add(item);
            }
        }
    }
}
