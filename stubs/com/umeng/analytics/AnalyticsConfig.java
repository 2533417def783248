// Stand-in for Umeng's AnalyticsConfig (served, but fails bytecode verification under Robolectric):
// the channel is the manifest's UMENG_CHANNEL meta-data, as in the SDK.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AnalyticsConfig {
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            return channel == null ? "Unknown" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }
}
