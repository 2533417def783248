/*
 * Parses a gift ranking response. After the superclass parse, the "data" object supplies two
 * totals and a "giftRankList" array, and each element of that array becomes a GiftRankInfo
 * appended to giftRankList. The list is created empty in the constructor and is never cleared, so
 * parsing twice on one instance appends the second response's entries after the first's.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物排行榜
 */
public class OnlineGiftRankListInfo extends BaseObject implements Serializable {
    public List<GiftRankInfo> giftRankList;
    public int userCount;
    public int totalCoin;

    public OnlineGiftRankListInfo() {
        giftRankList = new ArrayList<>();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // The response must carry a "data" object. Without one, nothing further is parsed.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        userCount = data.optInt("userCount");
        totalCoin = data.optInt("totalCoin");
        JSONArray giftRankArray = data.optJSONArray("giftRankList");
        if (giftRankArray != null) {
            // Entries keep the array's order, so the ranking order is the order the server sent.
            for (int i = 0; i < giftRankArray.length(); i++) {
                // Each element is expected to be a JSON object; a non-object element yields null
                // here, and the field reads below would then throw.
                JSONObject rankObj = giftRankArray.optJSONObject(i);
                GiftRankInfo rankInfo = new GiftRankInfo();
                rankInfo.coin = rankObj.optInt("coin");
                rankInfo.fromUserHead = rankObj.optString("fromUserHead");
                rankInfo.fromUserId = rankObj.optString("fromUserId");
                rankInfo.fromUserName = rankObj.optString("fromUserName");
                giftRankList.add(rankInfo);
            }
        }
    }

    /**
     * 用户礼物
     */
    public static class GiftRankInfo {
        public int coin;
        public String fromUserHead;
        public String fromUserId;
        public String fromUserName;
    }

}
