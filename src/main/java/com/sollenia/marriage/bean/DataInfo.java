/*
 * Response type whose parse defers to BaseObject.parse and stores no fields of its own.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class DataInfo extends BaseObject {
    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        int data1 = data.optInt("data");
    }
}
