package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's verification records from the "data" array, at most one per authenticationType.
 */
public class OnlineAuthListInfo extends BaseObject {

    public List<Authentication> auths = new ArrayList<Authentication>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Authentication auth = new Authentication();
                auth.fillFromJson(array.optJSONObject(i));
                auths.add(auth);
            }
        }
    }

    /**
     * @return the record of the given type (2 house, 3 car, 4 real name, 5 education), or null
     */
    public Authentication getAuthByType(int type) {
        for (Authentication auth : auths) {
            if (auth.authenticationType == type) {
                return auth;
            }
        }
        return null;
    }
}
