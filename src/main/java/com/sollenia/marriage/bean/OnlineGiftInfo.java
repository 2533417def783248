/*
 * Describes one gift. The constructor fills it from a JSON object through parseFields, which can
 * be called again later to overwrite the fields from another object. Equality is decided by giftId
 * only, and two null ids count as equal.
 */
package com.sollenia.marriage.bean;

import org.json.JSONObject;

public class OnlineGiftInfo {
    public String giftIcon;//礼物图标
    public String giftId;//礼物ID
    public String giftName;//礼物名称
    public int coin;//需要的糖果数
    public int giftNum;//礼物数量
    public String memo;//礼物备注

    public OnlineGiftInfo(JSONObject json) {
        parseFields(json);
    }

    /**
     * Reads each field with opt getters, so a missing key gives an empty string or 0 rather than
     * throwing.
     */
    public void parseFields(JSONObject json){
        giftIcon = json.optString("giftIcon");
        giftId = json.optString("giftId");
        giftName = json.optString("giftName");
        int orderNum = json.optInt("orderNum");
        String addTime = json.optString("addTime");
        coin = json.optInt("coin");
        int status = json.optInt("status");
        giftNum = json.optInt("giftNum");
        memo = json.optString("memo");
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || obj.getClass() != OnlineGiftInfo.class) {
            return false;
        }
        OnlineGiftInfo info = (OnlineGiftInfo) obj;

        return giftId != null ? giftId.equals(info.giftId) : info.giftId == null;
    }
}
