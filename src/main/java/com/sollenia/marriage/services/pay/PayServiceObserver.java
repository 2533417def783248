/*
 * Passes pay events to registered listeners, calling each in the order added and on the caller's
 * thread; a listener added twice is called twice, and removeListener drops one occurrence.
 */
package com.sollenia.marriage.services.pay;

import java.util.ArrayList;
import java.util.List;

public class PayServiceObserver {
    private List<OnPayResultListener> list = new ArrayList<OnPayResultListener>();

    public void addListener(OnPayResultListener listener) {
        list.add(listener);
    }

    public void removeListener(OnPayResultListener listener) {
        list.remove(listener);
    }

    public void dispatchPayFinished(boolean isSuccess) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onPayFinished(isSuccess);
        }
    }

    public void dispatchStatusChanged(int status) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onStatusChanged(status);
        }
    }
}
