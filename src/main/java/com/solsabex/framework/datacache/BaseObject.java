package com.solsabex.framework.datacache;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A server reply. Every reply is a JSON object {"code": int, "msg": text, "data": any}; code 0 is
 * success. This class reads the code and the message, subclasses read "data" in their own parse.
 * A new object, or one that got no usable reply (network failure, not JSON), is not available and
 * has an empty raw result.
 */
public class BaseObject implements Serializable {

    public static final int CODE_SUCCESS = 0;

    private static final int CODE_NONE = -1;

    private int errorCode = CODE_NONE;

    private String rawResult = "";

    private String errorDescription = "";

    public BaseObject() {
    }

    public void parse(JSONObject json) {
        if (json == null || !json.has("code")) {
            return;
        }
        errorCode = json.optInt("code", CODE_NONE);
        rawResult = json.optString("code");
        errorDescription = json.optString("msg");
    }

    public boolean isAvailable() {
        return errorCode == CODE_SUCCESS;
    }

    /**
     * The server's code as text, e.g. "20011"; empty when there was no usable reply.
     */
    public String getRawResult() {
        return rawResult;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
