/*
 * Collects invited users: after BaseObject's parsing, each "data" element is handed to the
 * UserItem constructor and the results are appended to invitedUsers in array order.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users the current user invited, from the "data" array.
 */
public class OnlineInvitedList extends BaseObject {

    public List<UserItem> invitedUsers = new ArrayList<UserItem>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array = jsonObject.optJSONArray("data");
        // An absent "data" array leaves the list empty; parse appends, so parsing twice
        // accumulates entries.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                invitedUsers.add(new UserItem(array.optJSONObject(i)));
            }
        }
    }
}
