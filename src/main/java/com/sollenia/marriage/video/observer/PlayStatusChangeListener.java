/*
 * Callback interface notified of a status change, passed as a single integer code.
 */
package com.sollenia.marriage.video.observer;

public interface PlayStatusChangeListener {

    void onStatusChange(int status);

}
