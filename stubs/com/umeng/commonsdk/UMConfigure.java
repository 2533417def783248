// Stand-in for Umeng's UMConfigure (analytics; served as com.umeng.umsdk:common 9.8.9, but its classes
// fail bytecode verification under Robolectric): keeps the app key and channel; nothing is uploaded.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static void preInit(Context context, String appKey, String channel) {
        Log.i("UMConfigure", "preInit appKey=" + appKey + " channel=" + channel);
    }
}
