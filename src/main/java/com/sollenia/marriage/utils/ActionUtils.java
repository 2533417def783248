/*
 * Collects the app's local-broadcast actions and wraps each send in a static helper that builds
 * the Intent and passes it to MsgCenter.sendLocalBroadcast. Some helpers send a plain signal
 * (send), some add an int under "count" (sendCount), and a few add a "tab", "url" or "bundle"
 * extra; receivers must read those exact keys. Some names share one action: ACTION_LIKE_CHANGED is
 * the same string as collectionRefreshAction, and showMainTab only calls broadcastTab.
 */
package com.sollenia.marriage.utils;

import android.content.Intent;
import android.os.Bundle;

import com.solsabex.framework.utils.MsgCenter;
import com.sollenia.marriage.bean.OnlineMarryUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local broadcasts between the screens: the actions and their senders.
 */
public class ActionUtils {

    public static final String tabAction = "com.sollenia.marriage.action.tab";
    public static final String editWechatAction = "com.sollenia.marriage.action.edit_wechat";
    public static final String wechatCoinAction = "com.sollenia.marriage.action.wechat_coin";
    public static final String dynamicCoinAction = "com.sollenia.marriage.action.dynamic_count";
    public static final String profileCountAction = "com.sollenia.marriage.action.profile_count";
    public static final String dialogShowAction = "com.sollenia.marriage.action.dialog_show";
    public static final String homeCountAction = "com.sollenia.marriage.action.home_count";
    public static final String messageListRefreshAction = "com.sollenia.marriage.action.message_list_refresh";
    public static final String collectionRefreshAction = "com.sollenia.marriage.action.collection_refresh";
    public static final String ACTION_OPEN_URL = "com.sollenia.marriage.action.open_url";
    /** A like changed: the collection refresh that broadcastCollectionRefresh() sends. */
    public static final String ACTION_LIKE_CHANGED = collectionRefreshAction;
    /**
     * Carries a bundle, not an int: notifyLikeMeUsers puts the user list under "list" inside a
     * "bundle" extra.
     */
    public static final String ACTION_RECOMMEND_USERS = "com.sollenia.marriage.action.recommend_users";

    private static void send(String action) {
        MsgCenter.sendLocalBroadcast(new Intent(action));
    }

    /**
     * Receivers read the value under "count"; e.g. broadcastHomeCount(3) sends homeCountAction
     * with count 3.
     */
    private static void sendCount(String action, int count) {
        Intent intent = new Intent(action);
        intent.putExtra("count", count);
        MsgCenter.sendLocalBroadcast(intent);
    }

    /**
     * Switches the main pager to the given tab.
     */
    public static void broadcastTab(int tab) {
        Intent intent = new Intent(tabAction);
        intent.putExtra("tab", tab);
        MsgCenter.sendLocalBroadcast(intent);
    }

    /**
     * Same broadcast as broadcastTab: tabAction with the tab index under "tab".
     */
    public static void showMainTab(int tab) {
        broadcastTab(tab);
    }

    public static void broadcastEditWechat() {
        send(editWechatAction);
    }

    public static void broadcastWechatCoin() {
        send(wechatCoinAction);
    }

    public static void broadcastCollectionRefresh() {
        send(collectionRefreshAction);
    }

    public static void broadcastDynamicCoin(int count) {
        sendCount(dynamicCoinAction, count);
    }

    public static void broadcastProfileCount(int count) {
        sendCount(profileCountAction, count);
    }

    public static void broadcastHomeCount(int count) {
        sendCount(homeCountAction, count);
    }

    /**
     * @param bundle type (0 or 1), userId and do
     */
    public static void broadcastMessageListRefresh(Bundle bundle) {
        Intent intent = new Intent(messageListRefreshAction);
        // The caller's Bundle is nested whole under "bundle", so receivers take it out with
        // getBundleExtra("bundle") before reading its entries.
        intent.putExtra("bundle", bundle);
        MsgCenter.sendLocalBroadcast(intent);
    }

    public static void broadcastJumpUrl(String url) {
        Intent intent = new Intent(ACTION_OPEN_URL);
        intent.putExtra("url", url);
        MsgCenter.sendLocalBroadcast(intent);
    }

    public static void notifyLikeMeUsers(List<OnlineMarryUserInfo> users) {
        Bundle bundle = new Bundle();
        // The list is copied into an ArrayList, which is Serializable, because the caller's List
        // type may not be. A null users list throws here.
        bundle.putSerializable("list", new ArrayList<OnlineMarryUserInfo>(users));
        Intent intent = new Intent(ACTION_RECOMMEND_USERS);
        intent.putExtra("bundle", bundle);
        MsgCenter.sendLocalBroadcast(intent);
    }
}
