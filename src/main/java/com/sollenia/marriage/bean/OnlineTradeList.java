/*
 * Builds tradeItems as a fresh list on each parse, with one TradeItem for each element of the
 * response's "data" array, so reparsing replaces the list rather than appending to it.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineTradeList extends BaseObject {
    public List<TradeItem> tradeItems;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        double rate = jsonObject.optDouble("candy");//糖果兑换比例
        int tradeCharge = jsonObject.optInt("scroll");//提现手续费比例
        JSONArray data = jsonObject.optJSONArray("data");
        tradeItems = new ArrayList<TradeItem>();
        // A missing "data" array leaves the list empty.
        for (int i = 0; data != null && i < data.length(); i++) {
            tradeItems.add(new TradeItem(data.optJSONObject(i)));
        }
    }
}
