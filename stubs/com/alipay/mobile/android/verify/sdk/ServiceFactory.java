// Stand-in for Alipay identity verification (not served, and no identity can be checked here): a
// verification never passes; it answers "6001" (not completed). Only a test may change the answer,
// through setResultForTest.
package com.alipay.mobile.android.verify.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    private static Map<String, String> testResult;

    /** For tests only: the map that verifications answer with from now on; null restores "6001". */
    public static synchronized void setResultForTest(Map<String, String> result) {
        testResult = result == null ? null : new HashMap<String, String>(result);
    }

    public static IService build() {
        return new IService() {
            @Override
            public String getBizCode(Context context) {
                return "FACE_SDK";
            }

            @Override
            public void startService(Activity activity, JSONObject request, final ICallback callback) {
                final Map<String, String> response = new HashMap<String, String>();
                synchronized (ServiceFactory.class) {
                    if (testResult != null) {
                        response.putAll(testResult);
                    } else {
                        response.put("resultStatus", "6001");
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        };
    }
}
