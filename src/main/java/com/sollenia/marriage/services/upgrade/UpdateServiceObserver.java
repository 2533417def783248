package com.sollenia.marriage.services.upgrade;

import com.sollenia.marriage.bean.OnlineVersion;

import java.util.ArrayList;
import java.util.List;

/*
 * Auto Update
 */
public class UpdateServiceObserver {

    private List<CheckVersionListener> listeners;

    public UpdateServiceObserver() {
        listeners = new ArrayList<CheckVersionListener>();
    }

    /**
     * Duplicates are ignored, so each listener gets one call per event.
     */
    public void addListener(CheckVersionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CheckVersionListener listener) {
        listeners.remove(listener);
    }

    public void notifyVersion(boolean bUserRequested, OnlineVersion version) {
        // The list is iterated directly. Adding or removing a listener from inside a callback can
        // throw ConcurrentModificationException.
        for (CheckVersionListener listener : listeners) {
            listener.onVersionFound(bUserRequested, version);
        }
    }

    public void notifyCode(boolean bUserRequested, int code) {
        for (CheckVersionListener listener : listeners) {
            listener.onCheckResultCode(bUserRequested, code);
        }
    }

}
