/*
 * Keeps an ordered list of config-change listeners and calls each one, in the order it was added,
 * with the new config on the caller's thread.
 */
package com.sollenia.marriage.services.config;

import com.sollenia.marriage.bean.OnlineConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfigObserver {
    /**
     * Duplicates are allowed: a listener added twice is called twice, and remove drops only its
     * first copy.
     */
    private List<OnConfigChangedListener> listeners = new ArrayList<OnConfigChangedListener>();

    public void addListener(OnConfigChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnConfigChangedListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged(OnlineConfigInfo configInfo) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onConfigChanged(configInfo);
        }
    }
}
