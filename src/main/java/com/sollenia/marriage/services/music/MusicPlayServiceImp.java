/*
 * Adapts a MusicPlayer bound to the main looper to MusicPlayerService, relaying its play-state,
 * seek and HTTP-error callbacks into a PlayerBusServiceObserver that callers subscribe to through
 * getObserver. play only hands the song to player.setSong, and pause forwards to player.pause.
 */
package com.sollenia.marriage.services.music;

import android.os.Looper;

import com.solsabex.framework.audio.MusicPlayer;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.audio.player.BasePlayer;
import com.solsabex.framework.service.audio.PlayerBusServiceObserver;

public class MusicPlayServiceImp implements MusicPlayerService {

    private PlayerBusServiceObserver observer;

    private MusicPlayer player;

    public MusicPlayServiceImp() {
        player = new MusicPlayer(Looper.getMainLooper());
        // The three listener fields are initialised before this constructor body runs, so they are
        // non-null when registered here.
        player.setOnPlayStateChangeListener(playStateListener);
        player.setOnSeekCompleteListener(seekListener);
        player.setOnHttpErrorListener(errorListener);
        // The observer is created after the listeners are registered; each callback checks it for
        // null in case one arrives before this assignment.
        observer = new PlayerBusServiceObserver();
    }

    private BasePlayer.OnPlayStateChangeListener playStateListener = new BasePlayer.OnPlayStateChangeListener() {

        @Override
        public void onStateChanged(int state) {
            if (observer != null) {
                // Reports the song the player holds at callback time together with the new state.
                observer.notifyPlayStatusChanged(player.getSong(), state);
            }
        }
    };

    private BasePlayer.OnSeekCompleteListener seekListener = new BasePlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekPosition(long position) {
            if (observer != null) {
                observer.notifySeekComplete(position);
            }
        }

        @Override
        public void onSeekComplete(boolean seekSuccess) {
            if (observer != null) {
                observer.notifySeekResult(seekSuccess);
            }
        }
    };

    private BasePlayer.OnHttpErrorListener errorListener = new BasePlayer.OnHttpErrorListener() {

        @Override
        public void onError(final int code) {
            if (observer != null) {
                observer.notifyHttpError(code);
            }
        }
    };

    @Override
    public PlayerBusServiceObserver getObserver() {
        return this.observer;
    }

    @Override
    public void pause() throws Exception {
        player.pause();
    }

    @Override
    public void play(Song song) throws Exception {
        player.setSong(song);
    }
}
