/*
 * Abstract base for audio players that keeps the current song, a numeric play state and three
 * listeners, and turns subclass calls to setState and the notify methods into listener callbacks.
 * A Handler bound to the constructor's looper passes every message to dispatchMessage, which
 * subclasses override to run their own periodic work. Subclasses supply play, pause, position and
 * seek, and may also override isPlaying, setSong and reset.
 */
package com.solsabex.framework.audio.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solsabex.framework.audio.bean.Song;

public abstract class BasePlayer {

    public interface OnHttpErrorListener {

        void onError(int error);
    }

    private Handler handler;
    // -1 error, 0 none, 1 stopped, 3 prepared, 4 playing, 5 paused, 7 completed
    private int state = 0;

    private Song song;

    private OnPlayStateChangeListener playStateListener;

    private OnPlayPositionChangeListener positionListener;

    private OnSeekCompleteListener seekCompleteListener;

    public abstract void play();

    public abstract void pause();

    public abstract int getCurrentPosition(boolean forUI);

    public abstract void seekTo(final int position) throws Exception;

    /**
     * The Handler runs on the given looper, so dispatchMessage and anything it notifies run on
     * that looper's thread.
     */
    public BasePlayer(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                BasePlayer.this.dispatchMessage(msg);
            }
        };
    }

    /**
     * Empty hook; overrides call super first and then act on msg.what.
     */
    public void dispatchMessage(Message msg) {

    }

    public void setSong(Song song) {
        this.song = song;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isPaused() {
        return state == 5;
    }

    public boolean isPlaying() {
        return state == 4;
    }

    /**
     * Only drops the song; the state and listeners are left as they are, so subclasses set the
     * state themselves after calling this.
     */
    public void reset() {
        song = null;
    }

    public Song getSong() {
        return song;
    }

    /**
     * Stores and notifies even when the value is unchanged, synchronously on the calling thread,
     * which for a subclass may be a worker thread.
     */
    public void setState(int state) {
        this.state = state;
        if (playStateListener != null) {
            playStateListener.onStateChanged(state);
        }
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        playStateListener = listener;
    }

    /**
     * The int arguments widen to the listener's long parameters; nothing is notified when no
     * listener is set.
     */
    public void notifyPositionChanged(int position, int duration) {
        if (positionListener != null) {
            positionListener.onPositionChanged(position, duration);
        }
    }

    public void notifySeekComplete(boolean seeking) {
        if (null != seekCompleteListener) {
            seekCompleteListener.onSeekComplete(seeking);
        }
    }


    public void setOnPlayPositionChangeListener(OnPlayPositionChangeListener listener) {
        positionListener = listener;
    }

    /**
     * Reports the requested target at once, while notifySeekComplete follows once the seek has
     * finished, so one listener receives both events.
     */
    public void notifySeekPosition(long position) {
        if (null != seekCompleteListener) {
            seekCompleteListener.onSeekPosition(position);
        }
    }

    public void setSongSeekListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public interface OnPlayPositionChangeListener {

        /**
         * 用于UI展示
         */
        void onPositionChanged(long pos, long duration);
    }

    public interface OnPlayStateChangeListener {
        void onStateChanged(int playState);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(boolean seeking);

        void onSeekPosition(long pos);
    }
}
