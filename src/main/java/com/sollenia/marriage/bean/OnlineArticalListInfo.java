/*
 * Builds a list of articles from a response: after BaseObject's own parsing, each element of the
 * "data" array becomes an OnlineArticalInfo filled by fillFromJson and is appended in array order.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of articles from the "data" array.
 */
public class OnlineArticalListInfo extends BaseObject {

    public List<OnlineArticalInfo> articles = new ArrayList<OnlineArticalInfo>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array = jsonObject.optJSONArray("data");
        // A missing or non-array "data" leaves articles empty instead of failing; parse appends,
        // so a second parse on the same object adds to what is there.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                OnlineArticalInfo artical = new OnlineArticalInfo();
                artical.fillFromJson(array.optJSONObject(i));
                articles.add(artical);
            }
        }
    }
}
