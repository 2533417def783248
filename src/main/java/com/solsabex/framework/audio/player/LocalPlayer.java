/*
 * Plays a local song file through an Android MediaPlayer. setSong resets the player, sets the file
 * path, prepares synchronously and sets state 3; play and pause then drive the MediaPlayer
 * directly. Completion, error and seek callbacks become state changes and position reports. The
 * constructor starts a message loop that reports the position about once a second while a song is
 * set, and release ends that loop and frees the MediaPlayer.
 */
package com.solsabex.framework.audio.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;

public class LocalPlayer extends BasePlayer {

    private MediaPlayer mediaPlayer;

    /**
     * Reports the position before setting state 7 so listeners see the final position ahead of the
     * completed state.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            reportPosition();
            LocalPlayer.this.setState(7);
        }
    };

    /**
     * 通常seek到后，会走到这个回调 因此不要在seek接口中调用此方法
     */
    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            reportPosition();
            notifySeekComplete(true);
        }
    };

    /**
     * Returning false lets MediaPlayer go on to call the completion listener, so an error can be
     * followed by state 7.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LocalPlayer.this.setState(-1);
            return false;
        }
    };

    /**
     * The listeners cannot be set yet, so the state changes to 0 and 1 here reach no listener.
     */
    public LocalPlayer(Looper looper) {
        super(looper);
        setState(0);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnSeekCompleteListener(seekListener);

        setState(1);
        // Message 1 starts the loop in dispatchMessage, which keeps sending itself.
        getHandler().sendEmptyMessage(1);
    }

    private void reportPosition() {
        notifyPositionChanged(getCurrentPosition(true), getDuration());
    }

    /**
     * Asks MediaPlayer rather than the stored state, so pause returns early unless audio is
     * actually running.
     */
    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        LogUtil.verbose("DefaultPlayer", "pause");
        if (!isPlaying()) {
            return;
        }
        try {
            mediaPlayer.pause();
            setState(5);
        } catch (IllegalStateException e) {
            LogUtil.logThrowable("DefaultPlayer", e);
            setState(-1);
        }
    }

    @Override
    public void play() {
        mediaPlayer.start();
        setState(4);
    }

    @Override
    public void reset() {
        super.reset();
        mediaPlayer.reset();
        setState(1);
    }

    /**
     * Ends the position loop and frees the MediaPlayer, which is not used afterwards.
     */
    public void release() {
        // Passing null clears every pending callback and message, including the delayed message 1,
        // which is what stops the reporting loop.
        getHandler().removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    /**
     * Returns -1 unless the player is playing or the stored state is paused, and also when
     * MediaPlayer reports 0.
     */
    public int getDuration() {
        if (!isPlaying() && !isPaused()) {
            return -1;
        }
        int duration = mediaPlayer.getDuration();
        return duration == 0 ? -1 : duration;
    }

    @Override
    public void setSong(Song data) {
        // setDataSource needs an idle MediaPlayer, which reset provides through
        // mediaPlayer.reset(); a null data or a failed prepare leads to state -1.
        reset();
        super.setSong(data);
        try {
            mediaPlayer.setDataSource(data.getFile().getAbsolutePath());
            mediaPlayer.prepare();
            setState(3);
        } catch (Exception e) {
            e.printStackTrace();
            setState(-1);
        }
    }

    /**
     * forUI is ignored; gives 0 outside playing and paused.
     */
    @Override
    public int getCurrentPosition(boolean forUI) {
        if (!isPlaying() && !isPaused()) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * The requested position is reported at once, and the completion report comes later through
     * seekListener.
     */
    @Override
    public void seekTo(final int position) throws Exception {
        if (null != mediaPlayer) {
            mediaPlayer.seekTo(position);
            notifySeekPosition(position);
        }
    }

    /**
     * Message 1 always reschedules itself 1000 ms later, even without a song; only the position
     * report depends on a song being set.
     */
    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        if (msg.what == 1) {
            if (getSong() != null) {
                reportPosition();
            }
            getHandler().sendEmptyMessageDelayed(1, 1000);
        }
    }
}
