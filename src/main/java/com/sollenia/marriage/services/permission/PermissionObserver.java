/*
 * Holds permission listeners and forwards each grant, rationale or denial to all of them by index,
 * in registration order, on the caller's thread.
 */
package com.sollenia.marriage.services.permission;

import java.util.ArrayList;

public class PermissionObserver {
    private ArrayList<PermissionRequestListener> listeners;

    public PermissionObserver() {
        listeners = new ArrayList<PermissionRequestListener>();
    }

    /**
     * The contains check keeps each listener at most once, so registering again does not double
     * its callbacks.
     */
    public void addListener(PermissionRequestListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PermissionRequestListener listener) {
        listeners.remove(listener);
    }

    /**
     * The loop reads size on each pass, so a listener added during dispatch is also called in that
     * same pass.
     */
    public void dispatchPermissionGranted(String name) {
        PermissionRequestListener listener;
        for (int i = 0; i < listeners.size(); i++) {
            listener = listeners.get(i);
            listener.onPermissionGranted(name);
        }
    }

    public void dispatchPermissionRationale(String name) {
        PermissionRequestListener listener;
        for (int i = 0; i < listeners.size(); i++) {
            listener = listeners.get(i);
            listener.onPermissionRationale(name);
        }
    }

    public void dispatchPermissionDenied(String name) {
        PermissionRequestListener listener;
        for (int i = 0; i < listeners.size(); i++) {
            listener = listeners.get(i);
            listener.onPermissionDenied(name);
        }
    }
}
