// Stand-in for MobSDK (Mob's SDK core; not served): hands out the application context and takes the
// user's privacy-policy answer, which this stand-in needs for nothing.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    /** The application context; like the SDK, found without an init call. */
    public static Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application", e);
            }
        }
        return context;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
