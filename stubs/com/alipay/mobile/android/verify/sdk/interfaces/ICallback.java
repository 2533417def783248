// Stand-in for Alipay identity verification's ICallback (not served): the verification's answer.
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface ICallback {
    void onResponse(Map<String, String> response);
}
