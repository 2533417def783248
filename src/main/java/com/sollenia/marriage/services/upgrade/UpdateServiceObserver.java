package com.sollenia.marriage.services.upgrade;

import com.sollenia.marriage.bean.OnlineVersion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Auto Update
 */
public class UpdateServiceObserver {

    private List<CheckVersionListener> listeners;

    public UpdateServiceObserver() {
        listeners = new CopyOnWriteArrayList<CheckVersionListener>();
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
        // Iteration runs over a snapshot of the list, so listeners may be added or removed from
        // inside a callback or from another thread.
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
