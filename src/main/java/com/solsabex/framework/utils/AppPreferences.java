/*
 * Reads and writes values in one private SharedPreferences file through a lazily created
 * singleton. Each public static method goes through getDefault() to an instance method, and every
 * key passes through buildKey before it reaches the store. Each put commits synchronously right
 * away. Missing keys read back as -1 for int and long, as an empty string for String, and as the
 * caller's default for boolean.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写帮助类
 */
public class AppPreferences {

    /**
     * Name of the preferences file; every value written through this class lives in this single
     * file.
     */
    private static String prefName = "app_base_pref";
    /**
     * Prepended to every key with an underscore, so with this empty prefix the key "token" is
     * stored as "_token".
     */
    private static String keyPrefix = "";
    private SharedPreferences preferences;
    /**
     * One editor is kept for the instance's lifetime and reused by every put, followed each time
     * by commit().
     */
    private SharedPreferences.Editor editor;

    private static AppPreferences instance;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Alias for getInstance(); the static accessors use it.
     */
    public static AppPreferences getDefault() {
        return getInstance();
    }

    /**
     * 获取单例
     *
     * @return 返回单例
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(BaseApp.getContext());
        }
        return instance;
    }

    private long getLongValue(String key) {
        // Returns -1 for a missing key, which cannot be told apart from a stored -1.
        return preferences.getLong(buildKey(key), -1l);
    }

    private void putIntValue(String key, int value) {
        editor.putInt(buildKey(key), value);
        // commit() writes to disk on the calling thread before returning, so heavy use on the main
        // thread blocks it.
        editor.commit();
    }

    private String getStringValue(String key) {
        return preferences.getString(buildKey(key), "");
    }

    public static String getString(String key) {
        return getDefault().getStringValue(key);
    }

    private void putStringValue(String key, String value) {
        editor.putString(buildKey(key), value);
        editor.commit();
    }

    public static void putInt(String key, int value) {
        getDefault().putIntValue(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        getDefault().putBooleanValue(key, value);
    }

    private void putBooleanValue(String key, boolean value) {
        editor.putBoolean(buildKey(key), value);
        editor.commit();
    }

    private void putLongValue(String key, long value) {
        editor.putLong(buildKey(key), value);
        editor.commit();
    }

    /**
     * Every read and write uses this, so keys written elsewhere without the prefix and underscore
     * are not visible here.
     */
    private String buildKey(String key) {
        return keyPrefix + "_" + key;
    }

    private int getIntValue(String key, int defaultValue) {
        return preferences.getInt(buildKey(key), defaultValue);
    }

    /**
     * Boxes the primitive result; a missing key yields -1, never null.
     */
    public static Long getLong(String key) {
        return getDefault().getLongValue(key);
    }

    public static int getInt(String key) {
        return getDefault().getIntValue(key, -1);
    }

    private boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(buildKey(key), defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getDefault().getIntValue(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getDefault().putStringValue(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getDefault().getBooleanValue(key, defaultValue);
    }

    /**
     * The Long is unboxed on the way to putLongValue, so passing null throws NullPointerException.
     */
    public static void putLong(String key, Long value) {
        getDefault().putLongValue(key, value);
    }
}
