/*
 * A serializable pair of strings whose getters turn a null or empty field into "" and store it.
 */
package com.solsabex.framework.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class KeyValuePair implements Serializable {

    private String key;

    private String value;

    public KeyValuePair(String k, String v) {
        key = k;
        value = v;
    }

    public KeyValuePair() {

    }

    public void setValue(String v) {
        value = v;
    }

    /**
     * After the first call the field holds "", so no later call returns null.
     */
    public String getValue() {
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return value;
    }

    public String getKey() {
        if (TextUtils.isEmpty(key)) {
            key = "";
        }
        return key;
    }
}
