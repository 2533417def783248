/*
 * Parses the gift catalogue: BaseObject reads the common fields first, then each "data" element
 * goes to the OnlineGiftInfo constructor and the results are added to gifts in order.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gift catalogue from the "data" array.
 */
public class OnlineGiftListInfo extends BaseObject {

    public List<OnlineGiftInfo> gifts = new ArrayList<OnlineGiftInfo>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array = jsonObject.optJSONArray("data");
        // Without a "data" array, gifts stays empty.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                gifts.add(new OnlineGiftInfo(array.optJSONObject(i)));
            }
        }
    }
}
