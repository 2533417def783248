/*
 * Sends named analytics events to MobclickAgent and logs each id at debug level. When an event
 * type has been set, each event is tagged with it.
 */
package com.sollenia.marriage.utils;

import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UMengUtils {

    /**
     * Shared by all later events. -1 means unset, in which case events are sent without an
     * attribute map.
     */
    private static int eventType = -1;

    public static void setEventType(int eventType) {
        UMengUtils.eventType = eventType;
    }

    public static void onEvent(String id) {
        // Empty or null ids are dropped without being sent or logged.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (eventType != -1) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", String.valueOf(eventType));
            MobclickAgent.onEvent(BaseApp.getAppContext(), id, map);
        } else {
            MobclickAgent.onEvent(BaseApp.getAppContext(), id);
        }

        LogUtil.debug("UMengUtils", id);
    }
}
