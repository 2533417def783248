/*
 * Serializable level record built from a JSON object with keys such as levelId, levelName, icon,
 * orderNum and several upgrade* amounts. These are read with optInt and optString, so absent keys
 * give 0 or an empty string.
 */
package com.sollenia.marriage.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class LevelItem implements Serializable {

    public LevelItem(JSONObject obj) {
        int dayCandy = obj.optInt("dayCandy");
        String icon = obj.optString("icon");
        int levelId = obj.optInt("levelId");
        String levelName = obj.optString("levelName");
        int orderNum = obj.optInt("orderNum");
        int tradeCharge = obj.optInt("tradeCharge");
        int upgradeCandy = obj.optInt("upgradeCandy");
        int upgradeScroll = obj.optInt("upgradeScroll");
        int upgradeSubsidy = obj.optInt("upgradeSubsidy");
    }


}
