/*
 * Parses a page of system notices: after BaseObject's common fields, each "data" element becomes
 * an OnlineSystemMsgInfo through its own parse method and is appended, keeping the order the
 * server sent.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of system notices from the "data" array, newest first.
 */
public class OnlineSystemMsgListInfo extends BaseObject {

    public List<OnlineSystemMsgInfo> noticeList = new ArrayList<OnlineSystemMsgInfo>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array = jsonObject.optJSONArray("data");
        // A response without a "data" array yields an empty noticeList rather than an error.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                OnlineSystemMsgInfo notice = new OnlineSystemMsgInfo();
                notice.parse(array.optJSONObject(i));
                noticeList.add(notice);
            }
        }
    }
}
