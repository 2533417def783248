/*
 * Keeps four listener lists, one per player event kind, and relays each notification to every
 * listener of that kind. Each list is created on the first add, and until then notify and remove
 * return at once. Every method is synchronized on the observer, so adding, removing and notifying
 * are serialized and listener callbacks run while that lock is held.
 */
package com.solsabex.framework.service.audio;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.listener.HttpErrorListener;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.service.audio.listener.SeekCompleteListener;

import java.util.Vector;

public class PlayerBusServiceObserver {

    /**
     * 播放状态监听者
     */
    private Vector<PlayStatusChangeListener> playStatusListeners;

    /**
     * 播放进度状态监听者
     */
    private Vector<ProgressChangeListener> progressListeners;

    /**
     * seek状态监听者
     */
    private Vector<SeekCompleteListener> seekCompleteListeners;

    /**
     * http请求状态监听者
     */
    private Vector<HttpErrorListener> httpErrorListeners;





    /**********************************************************************************************
     * 播放状态监听
     **********************************************************************************************/

    public synchronized void addPlayStatusChangeListener(PlayStatusChangeListener listener) {
        if (playStatusListeners == null) {
            // Created lazily, so a notify before any add reaches no one.
            playStatusListeners = new Vector<>();
        }
        // contains uses equals, so a listener equal to one already stored is not added twice.
        if (!playStatusListeners.contains(listener)) {
            playStatusListeners.add(listener);
        }
    }

    public synchronized void removePlayStatusChangeListener(PlayStatusChangeListener listener) {
        // Removing before any add does nothing.
        if (playStatusListeners == null) {
            return;
        }
        playStatusListeners.remove(listener);
    }

    public synchronized void notifyPlayStatusChanged(Song song, int status) {
        if (playStatusListeners == null) {
            return;
        }
        // Listeners are called in the order added. Removing one from inside its own callback
        // shifts later ones down an index, so the next one is skipped in that pass.
        for (int i = 0; i < playStatusListeners.size(); i++) {
            playStatusListeners.get(i).onPlayStatusChange(song, status);
        }
    }

    public synchronized void notifyProgressChanged(long pos, long duration) {
        if (progressListeners == null) {
            return;
        }
        for (int i = 0; i < progressListeners.size(); i++) {
            // Receives position and duration exactly as passed, with no range checks.
            progressListeners.get(i).onProgressChange(pos, duration);
        }
    }

    public synchronized void notifySeekComplete(long pos) {
        if (seekCompleteListeners == null) {
            return;
        }
        for (int i = 0; i < seekCompleteListeners.size(); i++) {
            // Seek completion and seek result both go to the same seekCompleteListeners list,
            // through different callbacks.
            seekCompleteListeners.get(i).onSeekComplete(pos);
        }
    }

    public synchronized void notifySeekResult(boolean result) {
        if (seekCompleteListeners == null) {
            return;
        }
        for (int i = 0; i < seekCompleteListeners.size(); i++) {
            // Called for any seek event whose status is not 0.
            seekCompleteListeners.get(i).onSeekResult(result);
        }
    }

    /**
     * 通知http请求错误
     */
    public synchronized void notifyHttpError(int errorCode) {
        if (httpErrorListeners == null) {
            return;
        }
        for (int i = 0; i < httpErrorListeners.size(); i++) {
            // Passes the status code unchanged, including the default 200 when the event had none.
            httpErrorListeners.get(i).onError(errorCode);
        }
    }

    public synchronized void addProgressChangeListener(ProgressChangeListener listener) {
        // Same lazy creation and duplicate check as the play status list.
        if (progressListeners == null) {
            progressListeners = new Vector<>();
        }
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public synchronized void removeProgressChangeListener(ProgressChangeListener listener) {
        // A listener never added is ignored.
        if (progressListeners == null) {
            return;
        }
        progressListeners.remove(listener);
    }

    public synchronized void addSeekCompleteListener(SeekCompleteListener listener) {
        // Serves both seek complete and seek result callbacks.
        if (seekCompleteListeners == null) {
            seekCompleteListeners = new Vector<>();
        }
        if (!seekCompleteListeners.contains(listener)) {
            seekCompleteListeners.add(listener);
        }
    }

    public synchronized void removeSeekCompleteListener(SeekCompleteListener listener) {
        if (seekCompleteListeners == null) {
            return;
        }
        seekCompleteListeners.remove(listener);
    }

    public synchronized void addHttpErrorListener(HttpErrorListener listener) {
        // Created on first add; http errors sent earlier are lost.
        if (httpErrorListeners == null) {
            httpErrorListeners = new Vector<>();
        }
        if (!httpErrorListeners.contains(listener)) {
            httpErrorListeners.add(listener);
        }
    }

    public synchronized void removeHttpErrorListener(HttpErrorListener listener) {
        // After the last remove the list stays allocated but empty, so notify loops over nothing.
        if (httpErrorListeners == null) {
            return;
        }
        httpErrorListeners.remove(listener);
    }


}
