/*
 * Thin wrappers over global and local broadcast send, register and unregister calls, all resolved
 * through BaseApp.getContext(). Any Throwable from the platform is logged through LogUtil under
 * the MsgCenter tag and swallowed, so callers never see a failure. Receivers registered through
 * the local methods live in LocalBroadcastManager and must be removed with
 * unregisterLocalReceiver; the global pair uses the Context registry instead.
 */
package com.solsabex.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;

public class MsgCenter {

    private static final String TAG = "MsgCenter";

    public static void sendBroadcast(Intent intent) {
        sendBroadcast(intent, null);
    }

    /**
     * Local broadcasts reach only receivers registered through registerLocalReceiver in this
     * process; a null intent fails inside the try and is logged.
     */
    public static void sendLocalBroadcast(Intent intent) {
        try {
            LocalBroadcastManager.getInstance(BaseApp.getContext()).sendBroadcast(intent);
        } catch (Throwable e) {
            LogUtil.logThrowable(TAG, e);
        }
    }

    /**
     * A null intent is ignored; a null or empty permission sends without any receiver permission.
     */
    public static void sendBroadcast(Intent intent, String permission) {
        if (intent == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(permission)) {
                BaseApp.getContext().sendBroadcast(intent);
            } else {
                BaseApp.getContext().sendBroadcast(intent, permission);
            }
        } catch (Throwable e) {
            LogUtil.logThrowable(TAG, e);
        }
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            LocalBroadcastManager.getInstance(BaseApp.getContext()).registerReceiver(receiver, filter);
        } catch (Throwable e) {
            LogUtil.logThrowable(TAG, e);
        }
    }

    /**
     * Unregistering a receiver that is not registered with the local manager does nothing here,
     * since no exception is thrown for it.
     */
    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(BaseApp.getContext()).unregisterReceiver(receiver);
        } catch (Throwable e) {
            LogUtil.logThrowable(TAG, e);
        }
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            BaseApp.getContext().registerReceiver(receiver, filter);
        } catch (Throwable e) {
            LogUtil.logThrowable(TAG, e);
        }
    }

    /**
     * Unregistering a receiver that was never registered makes the platform throw, which is logged
     * and swallowed here.
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            BaseApp.getContext().unregisterReceiver(receiver);
        } catch (Throwable e) {
            LogUtil.logThrowable(TAG, e);
        }
    }
}
