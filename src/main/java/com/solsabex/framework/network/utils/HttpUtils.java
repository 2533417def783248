package com.solsabex.framework.network.utils;

import com.solsabex.framework.bean.KeyValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtils {

    /**
     * Encodes the pairs in their order as a form body, "k=v&k=v", each key and value URL-encoded
     * in UTF-8. The same text is signed and sent.
     */
    public static String encodeParams(List<KeyValuePair> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (KeyValuePair pair : params) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(pair.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
