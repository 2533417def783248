/*
 * Plays one Song at a time on a LocalPlayer, and first caches a remote song that has no local file
 * yet. setSong either hands the song straight to playSong or starts a background thread that runs
 * download. The thread posts the outcome to the player's handler, where it is dropped unless
 * pendingSong still holds that same song. pause, release and any later setSong clear pendingSong
 * to cancel a download that is still running. The last state reported by LocalPlayer is kept in
 * state, and playSong reads it to decide whether to start playback.
 */
package com.solsabex.framework.audio;

import android.os.Looper;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.audio.player.BasePlayer;
import com.solsabex.framework.audio.player.LocalPlayer;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.config.FrameworkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays a song as soon as it is set. A remote song is first downloaded to its local file (state
 * 2 meanwhile); an HTTP status other than 200 goes to the OnHttpErrorListener. Playback runs on a
 * LocalPlayer on the given looper, whose states (see BasePlayer) are passed on.
 */
public class MusicPlayer {

    private static final String TAG = "MusicPlayer";

    private static final int STATE_LOADING = 2;
    private static final int STATE_PREPARED = 3;

    private final LocalPlayer player;

    private BasePlayer.OnPlayStateChangeListener playStateListener;

    private BasePlayer.OnHttpErrorListener httpErrorListener;

    /**
     * Written by the LocalPlayer listener and read in playSong, which may run on the caller's
     * thread or on the player's handler thread; it is volatile so each thread sees the latest
     * value.
     */
    private volatile int state;

    private Song song;

    /**
     * The remote song being downloaded; it starts when its download ends unless replaced or paused.
     */
    private volatile Song pendingSong;

    public MusicPlayer(Looper looper) {
        player = new LocalPlayer(looper);
        player.setOnPlayStateChangeListener(new BasePlayer.OnPlayStateChangeListener() {
            @Override
            public void onStateChanged(int playState) {
                // Stored before forwarding, so playSong sees the newest state even when no outer
                // listener is set.
                state = playState;
                if (playStateListener != null) {
                    playStateListener.onStateChanged(playState);
                }
            }
        });
    }

    public void setOnPlayStateChangeListener(BasePlayer.OnPlayStateChangeListener listener) {
        playStateListener = listener;
    }

    public void setOnSeekCompleteListener(BasePlayer.OnSeekCompleteListener listener) {
        player.setSongSeekListener(listener);
    }

    public void setOnHttpErrorListener(BasePlayer.OnHttpErrorListener listener) {
        httpErrorListener = listener;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(final Song song) {
        this.song = song;
        pendingSong = null;
        final File file = song.getFile();
        // A local song, or a remote one whose cached file already exists from an earlier download,
        // plays at once without touching the network.
        if (!song.isOnline() || file.exists()) {
            playSong(song);
            return;
        }
        pendingSong = song;
        player.setState(STATE_LOADING);
        new Thread(TAG) {
            @Override
            public void run() {
                // The download blocks this thread, not the player's looper.
                final int status = download(song.getUrl(), file);
                // The outcome runs on the player's thread, after any commands already queued
                // there.
                player.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // This is a reference comparison, so a later setSong, pause or release
                        // makes this result stale. The downloaded file still stays in place, so
                        // setting the same song again later plays it directly.
                        if (pendingSong != song) {
                            return;
                        }
                        pendingSong = null;
                        if (status == HttpURLConnection.HTTP_OK) {
                            playSong(song);
                            return;
                        }
                        // download returns -1 for connection or file failures, and only real HTTP
                        // statuses reach the listener. For example, 404 calls onError(404) and
                        // then sets state -1, while -1 just sets state -1.
                        if (status > 0 && httpErrorListener != null) {
                            httpErrorListener.onError(status);
                        }
                        player.setState(-1);
                    }
                });
            }
        }.start();
    }

    private void playSong(Song song) {
        player.setSong(song);
        // Playback starts only if LocalPlayer last reported state 3. In any other state the song
        // is only handed over.
        if (state == STATE_PREPARED) {
            player.play();
        }
    }

    /**
     * Downloads to a temporary file that replaces the target when complete. Returns the HTTP
     * status, or -1 when the connection or the file failed.
     */
    private static int download(String url, File file) {
        // The thread id in the name keeps two downloads of the same target from writing one temp
        // file; for example, target "x" gives "x.17.tmp" on thread 17.
        File temp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The configured timeout is in seconds, so 30 becomes 30000 ms for both connecting and
            // reading.
            connection.setConnectTimeout(FrameworkConfig.getInstance().getTimeout() * 1000);
            connection.setReadTimeout(FrameworkConfig.getInstance().getTimeout() * 1000);
            int status = connection.getResponseCode();
            // A status other than 200 returns before any directory or file is created.
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            File dir = file.getParentFile();
            if (dir != null) {
                // The result of mkdirs is ignored. If the directory is still missing,
                // FileOutputStream throws and the catch returns -1.
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The output is closed before the rename so that every byte is written. The input
                // is closed even when a write fails.
                out.close();
                in.close();
            }
            return temp.renameTo(file) ? status : -1;
        } catch (IOException e) {
            LogUtil.logThrowable(TAG, e);
            // Only the partial temp file is removed. The target is untouched, because only the
            // rename replaces it.
            temp.delete();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Pauses playback, or stops a pending download from starting (state 5).
     */
    public void pause() {
        // During a download there is nothing to pause yet. Clearing pendingSong makes the posted
        // result be dropped, and state 5 is reported in its place.
        if (pendingSong != null) {
            pendingSong = null;
            player.setState(5);
            return;
        }
        player.pause();
    }

    public void resume() {
        player.play();
    }

    /**
     * Stops a pending download from starting, and releases the MediaPlayer on the player's thread
     * after the commands already queued.
     */
    public void release() {
        pendingSong = null;
        player.getHandler().post(new Runnable() {
            @Override
            public void run() {
                player.release();
            }
        });
    }

    public void seekTo(int position) throws Exception {
        player.seekTo(position);
    }

    public int getCurrentPosition(boolean forUI) {
        return player.getCurrentPosition(forUI);
    }

    public int getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isPaused() {
        return player.isPaused();
    }
}
