/*
 * Implements the share SDK's action listener, but every method body is empty, so cancel, complete
 * and error events are dropped here. ShareServiceObserver calls the three notify methods on each
 * registered listener, and any reaction to them comes only from overriding.
 */
package com.sollenia.marriage.services.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class ShareListener implements PlatformActionListener {

    /**
     * Private and never assigned in this class, so getMessage returns the empty string.
     */
    private String message = "";

    public void notifyError(Platform platform, int errCode, Throwable t, String message) {
    }

    public void notifyStatus(Platform platform, int errCode, String message) {
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
    }

    public void notifyResult(Platform platform, int errCode, final HashMap<String, Object> result, String message) {

    }

    public String getMessage() {
        return message;
    }
}
