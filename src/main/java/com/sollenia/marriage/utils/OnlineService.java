package com.sollenia.marriage.utils;

import com.sollenia.marriage.App;

public class OnlineService {

    public static String buildUrl(String path) {
        StringBuffer sbUrl = new StringBuffer();
        // The debug flag picks the test base address; otherwise the live one is used. The setting
        // marriage.api.host (e.g. http://127.0.0.1:34567) points the app at a local server instead.
        String host = System.getProperty("marriage.api.host");
        if (host != null) {
            sbUrl.append(host).append("/v1/");
        } else if (App.debugEnabled) {
            sbUrl.append("http://apitest.wedding-app.example/v1/");
        } else {
            sbUrl.append("https://api.wedding-app.example/v1/");
        }

        // One leading slash is dropped, so "/base/getQiniuToken" and "base/getQiniuToken" give the
        // same URL.
        if (path.startsWith("/")) path = path.substring(1);
        sbUrl.append(path);
        return sbUrl.toString();
    }

    /**
     * The policy pages have fixed addresses and do not follow the debug flag.
     */
    public static String getPrivacyPolicyUrl() {
        String host = System.getProperty("marriage.api.host");
        if (host != null) return host + "/html/privacyPolicy.html";
        return "http://api.wedding-app.example/html/privacyPolicy.html";
    }

    public static String getUserPolicyUrl() {
        String host = System.getProperty("marriage.api.host");
        if (host != null) return host + "/html/userPolicy.html";
        return "http://api.wedding-app.example/html/userPolicy.html";
    }

}
