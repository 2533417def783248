/*
 * Shows a tappable voice clip with a duration label and plays it through the app-wide music player
 * service fetched in initView. A click passes the URL or local path to playUrl. The service
 * reports status changes to playStatusListener, which posts messages to uiHandler to switch
 * between the playing animation and the idle icon. The clickable flag doubles as the playing flag:
 * setPlayingState disables clicks while playing, and stopPlayback reads it to decide whether to
 * pause the shared player. The listener is registered on attach and removed by stopPlayback on
 * detach.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.services.music.MusicPlayerService;

public class AudioView extends FrameLayout implements View.OnClickListener {

    /**
     * Holds a remote URL or, after setLocalPath, a file path; songs reported by the player are
     * matched against it.
     */
    private String audioUrl;
    /**
     * Once setLocalPath sets this, playUrl builds local songs; setData does not reset it.
     */
    private boolean local;
    private int duration;
    private ImageView audioIcon;
    private TextView durationText;
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the view; message 1 shows the playing state and message 2 the idle state.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setPlayingState(true);
                    break;
                case 2:
                    setPlayingState(false);
                    break;
            }
        }
    };
    private AnimationDrawable voiceAnimation;
    private MusicPlayerService playerService;

    public AudioView(Context context) {
        super(context);
        initView();
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a service no status callbacks are registered, so the icon stays idle.
        if (playerService != null) {
            playerService.getObserver()
                    .addPlayStatusChangeListener(playStatusListener);
        }
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(Song song, int status) {
            // A song counts as this view's clip when its URL is non-null and either that URL or
            // the local file's absolute path equals audioUrl.
            if (song.getUrl() != null && (song.getUrl()
                    .equals(audioUrl) || TextUtils.equals(song.getLocalFile()
                    .getAbsolutePath(), audioUrl))) {
                // Statuses 2 and 3 queue the playing message, and -1 and 5 through 8 queue the
                // idle message; any other status leaves the view unchanged.
                switch (status) {
                    case 2:
                    case 3:
                        uiHandler.sendEmptyMessage(1);
                        break;
                    case -1:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        uiHandler.sendEmptyMessage(2);
                        break;
                }
            } else {
                // Another clip is being reported, so this view resets to idle at once, without
                // going through uiHandler.
                setPlayingState(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Null or empty audio shows a long toast instead of calling the player.
        if (TextUtils.isEmpty(audioUrl)) {
            ToastUtils.showLong(v.getContext(), "音频为空");
        } else {
            playUrl(audioUrl);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching pauses this view's clip and drops the listener and any queued messages.
        stopPlayback();
    }

    public void setData(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;

        // A duration of 0 hides the label, though the text is still set to "0s"; 15 shows "15s".
        if (duration == 0) {
            durationText.setVisibility(View.GONE);
        } else {
            durationText.setVisibility(View.VISIBLE);
        }
        durationText.setText(this.duration + "s");
    }

    public void setLocalPath(String path) {
        this.audioUrl = path;
        this.local = true;
    }

    private void initView() {
        // The player is looked up on the application context under the "music_player" name and
        // cast to MusicPlayerService.
        playerService = (MusicPlayerService) BaseApp.getAppContext().getSystemService("music_player");
        View root = View.inflate(getContext(), R.layout.layout_audio_view, this);
        audioIcon = (ImageView) root.findViewById(R.id.iv_audio);
        durationText = (TextView) root.findViewById(R.id.comment_result_time);

        // The animation is loaded once here and reused for every play; setPlayingState checks it
        // for null before use.
        voiceAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_mic_miniaudioview);
        setOnClickListener(this);
    }

    public void playUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Remote clips use Song(true, url, "") and local ones Song(false, "", url), chosen by
            // the local flag.
            Song song = new Song(true, url, "");
            Song song1 = song;
            if (local) {
                song1 = new Song(false, "", url);
            }
            try {
                // Any exception from the player is printed and swallowed, so a failed play leaves
                // the view idle and clickable.
                playerService.play(song1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached only from direct calls, since onClick already filters empty URLs.
            LogUtil.debug("MiniAudioView", "url = " + url);
        }
    }

    public void stopPlayback() {
        // The UI is reset first and queued messages are removed last, so a "playing" message
        // already queued cannot restart the animation afterwards. The shared player is paused
        // only while it plays this view's clip (a playing view is not clickable).
        boolean playing = !isClickable();
        setPlayingState(false);
        if (playerService != null) {
            try {
                if (playing) {
                    playerService.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerService.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
        if (uiHandler != null) {
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(2);
        }
    }

    /**
     * 设定可播放状态
     *
     * @param isPlaying true表示播放状态；false表示空闲状态
     */
    private void setPlayingState(boolean isPlaying) {
        // Disabling clicks while playing keeps a second tap from restarting the clip, and
        // stopPlayback reads this state as "playing".
        if (isPlaying) {
            setClickable(false);
            if (voiceAnimation != null) {
                audioIcon.setImageDrawable(voiceAnimation);
                voiceAnimation.start();
            }
        } else {
            setClickable(true);
            if (voiceAnimation != null) {
                voiceAnimation.stop();
                // Idle shows the static microphone frame in place of the animation.
                audioIcon.setImageResource(R.drawable.mic_miniaudioview_4);
            }
        }
    }
}
