/*
 * Response type for a coin record list: parse turns each element of the data array into a
 * CoinRecordInfo appended to records in order. Each record keeps its log id, time, memo and amount
 * as optString and optInt give them, so missing keys become empty strings or 0.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineCoinRecordListInfo extends BaseObject {

    public List<CoinRecordInfo> records = new ArrayList<>();

    /**
     * Non-static inner class, so records are created through an enclosing list, as parse does.
     */
    public class CoinRecordInfo {

        public String addTime;
        public String logId;
        public String memo;
        public int amount;

        public void fillFromJson(JSONObject item) {
            this.logId = item.optString("logId");
            this.addTime = item.optString("addTime");
            String source = item.optString("source");
            this.memo = item.optString("memo");
            String userId = item.optString("userId");
            this.amount = item.optInt("amount");
            int actType = item.optInt("actType");
            int status = item.optInt("status");
            int coin = item.optInt("coin");
        }
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        JSONArray result = data.optJSONArray("data");
        // A missing or non-array data key leaves records empty.
        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                CoinRecordInfo info = new CoinRecordInfo();
                info.fillFromJson(result.optJSONObject(i));
                records.add(info);
            }
        }
    }
}
