package com.sollenia.marriage.utils;

import com.sollenia.marriage.App;

public class OnlineService {

    /**
     * A system property that points the app at another server, e.g. "http://127.0.0.1:8080"; the
     * API is then under its /v1/ and the policy pages under its /html/.
     */
    public static final String API_BASE_PROPERTY = "marriage.api.base";

    public static String getApiBase() {
        return System.getProperty(API_BASE_PROPERTY);
    }

    public static String buildUrl(String path) {
        StringBuffer sbUrl = new StringBuffer();
        // The debug flag picks the test base address; otherwise the live one is used.
        if (getApiBase() != null) {
            sbUrl.append(getApiBase()).append("/v1/");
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
        return (getApiBase() != null ? getApiBase() : "http://api.wedding-app.example") + "/html/privacyPolicy.html";
    }

    public static String getUserPolicyUrl() {
        return (getApiBase() != null ? getApiBase() : "http://api.wedding-app.example") + "/html/userPolicy.html";
    }

}
