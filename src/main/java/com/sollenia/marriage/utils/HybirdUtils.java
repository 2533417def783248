/*
 * Routes a link string to a page: when its URL-decoded text starts with the scheme hybird, it is
 * split into a method name and URL-decoded query parameters and passed to dispatchMethod; any
 * other string opens in a WebFragment on the same page. dispatchMethod maps openWeb to a
 * WebFragment and openArtical to an ArticalDetailFragment, and getScheme performs the scheme test.
 */
package com.sollenia.marriage.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.sollenia.marriage.artical.ArticalDetailFragment;
import com.sollenia.marriage.bean.OnlineArticalInfo;
import com.sollenia.marriage.main.WebFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * 处理混合应用
 */
public class HybirdUtils {

    /**
     * 点击str协议跳转page
     * <p>
     * str格式为:
     * 1.web  -- http://www.baidu.com
     * 2.跳转page
     * hybird://method/openWeb?url=
     * hybird://method/openArtical?id=
     * 例如
     * hybird://method/openWeb?url=http%3A%2F%2Fwww.baidu.com%2F
     *
     * @param page 在哪个page上跳转
     * @param str  跳转协议
     */
    public static void handleUrl(BaseUIFragment page, String str) {
        // Null or empty input opens nothing.
        if (TextUtils.isEmpty(str)) {
            return;
        }

        try {
            // The scheme is read from the URL-decoded string, so an encoded colon also counts; a
            // string with no colon gives null and falls through to the web branch.
            String scheme = getScheme(str);
            if (TextUtils.equals("hybird", scheme)) {//混合应用,硬编码分发
                String path = str.replace("hybird://method/", "");
                if (path.indexOf("?") != -1) { //带参数的调用
                    String method = path.substring(0, path.indexOf("?"));
                    String[] kvs = path.replace(method + "?", "").split("&");

                    Hashtable<String, String> params = new Hashtable<>();
                    for (int i = 0; i < kvs.length; i++) {
                        // String.split drops trailing empty pieces, so id= yields one piece and is
                        // skipped, as is a=b=c with three pieces; =5 keeps an empty key.
                        String[] kv = kvs[i].split("=");
                        if (kv.length == 2) {
                            String key = TextUtils.isEmpty(kv[0]) ? "" : kv[0];
                            String value = TextUtils.isEmpty(kv[1]) ? "" : kv[1];
                            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                        }
                    }

                    dispatchMethod(page, method, params, str);

                } else {//不带参数的调用
                    dispatchMethod(page, str.replace("hybird://method/", ""), new Hashtable<String, String>(), str);
                }

            } else {
                //在当前框架内部，打开webview
                page.showFragment(WebFragment.newInstance(page.getActivity(), str));
            }
        } catch (Exception e) {
            // Every exception raised here, including those from the fragment calls, is only
            // printed, so a link that fails to parse or open leaves the page unchanged.
            e.printStackTrace();
        }
    }

    /**
     * An unknown method name does nothing, and parameters the chosen branch does not read are
     * ignored.
     */
    public static void dispatchMethod(BaseUIFragment page, String method, Hashtable<String, String> params, String str) {
        if (TextUtils.equals("openWeb", method)) {//打开webview
            page.showFragment(WebFragment.newInstance(page.getActivity(), params.get("url")));

        } else if (TextUtils.equals("openArtical", method)) {
            // Only the id is filled in, and the detail page receives the object under the key
            // artical.
            OnlineArticalInfo articalInfo = new OnlineArticalInfo();
            articalInfo.id = params.get("id");
            Bundle bundle = new Bundle();
            bundle.putSerializable("artical", articalInfo);
            page.showFragment(ArticalDetailFragment.class, bundle);
        }


    }

    private static String getScheme(String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return null;
            }

            String decodeStr = URLDecoder.decode(str, "UTF-8");
            if (TextUtils.isEmpty(decodeStr) || decodeStr.indexOf(":") == -1) {
                return null;
            }

            String scheme = decodeStr.substring(0, decodeStr.indexOf(":"));
            return scheme;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
