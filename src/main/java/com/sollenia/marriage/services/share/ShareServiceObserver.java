/*
 * Fans share callbacks out to registered ShareListener objects. addListener appends to a plain
 * list, and each protected notify method walks that list in insertion order. It skips null entries
 * and passes the same arguments unchanged to the matching ShareListener method.
 */
package com.sollenia.marriage.services.share;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareServiceObserver {

    private List<ShareListener> listeners;

    public ShareServiceObserver() {
        listeners = new ArrayList<ShareListener>();
    }

    /**
     * There is no duplicate check, so a listener added twice is notified twice per event. A null
     * entry is accepted and later skipped.
     */
    public void addListener(ShareListener listener) {
        listeners.add(listener);
    }

    protected void notifyResult(Platform platform, int errCode, HashMap<String, Object> result, String message) {
        // The size is re-read on every pass, so a listener added from inside a callback is also
        // notified in the same round.
        for (int i = 0; i < listeners.size(); i++) {
            ShareListener listener = listeners.get(i);
            if (listener != null) {
                listener.notifyResult(platform, errCode, result, message);
            }
        }
    }

    protected void notifyError(Platform platform, int errCode, Throwable error, String message) {
        for (int i = 0; i < listeners.size(); i++) {
            ShareListener listener = listeners.get(i);
            if (listener != null) {
                listener.notifyError(platform, errCode, error, message);
            }
        }
    }

    protected void notifyStatus(Platform platform, int errCode, String message) {
        for (int i = 0; i < listeners.size(); i++) {
            ShareListener listener = listeners.get(i);
            if (listener != null) {
                listener.notifyStatus(platform, errCode, message);
            }
        }
    }
}
