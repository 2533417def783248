/*
 * Hosts a video player fragment that reads a path, title, reminder text and resume flag from its
 * arguments, wraps the video view in an IJK play controller, and starts playback once the view is
 * built. Status callbacks from the controller keep the play and pause buttons in sync and start or
 * stop a Handler loop that refreshes the time labels and seek bar every second. Touching the video
 * shows the top and bottom bars, and a delayed message hides them again. When resume is enabled,
 * the playback position is stored in preferences under a key built from the video path, reset to
 * zero on completion or error, and read back to seek on the next open. Listeners set by the host
 * hear about control actions, completion and back presses, and receive a final completed-or-not
 * result.
 */
package com.sollenia.marriage.community;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.DateUtils;
import com.sollenia.marriage.video.VideoIJKPlayController;
import com.sollenia.marriage.video.VideoPlayController;
import com.sollenia.marriage.video.ijkplayer.IjkVideoView;
import com.sollenia.marriage.video.observer.PlayBufferingListener;
import com.sollenia.marriage.video.observer.PlayErrorListener;
import com.sollenia.marriage.video.observer.PlayStatusChangeListener;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

public class DynamicVideoPlayerFragment extends UIFragment {
    /**
     * Keys the caller puts in the fragment's arguments Bundle; the resume flag uses the literal
     * key bundle_args_auto_record_seek in onCreateViewImpl instead.
     */
    public static String EXTRA_PATH_URI = "pathUri";
    public static String EXTRA_TITLE = "bundle_args_title";
    public static String EXTRA_REMIND = "bundle_args_remind";
    private String videoPath;
    private String videoTitle;
    private String remindText;
    private ViewGroup topBar;
    private ImageView backButton;
    private TextView titleView;
    private ViewGroup bottomBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;

    private IjkVideoView videoView;

    private VideoPlayController playController;

    private BackListener backListener;

    private OnPlayCompleteListener onPlayCompleteListener;

    /**
     * Position in milliseconds, last read by updateProgress; status 4 saves it as the resume
     * point, so it can trail the real position by up to one tick of the progress loop.
     */
    private int lastPosition;
    /**
     * Zero-pads minutes and seconds to two digits in formatTime, so 5 becomes "05".
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    /**
     * While false, onKeyDown consumes the back key.
     */
    private boolean backEnabled = true;
    private boolean fullScreen = false;
    private PlayResultCallBack resultCallBack;
    /**
     * Read from the arguments; turns on saving and restoring the playback position through
     * AppPreferences.
     */
    private boolean autoRecordSeek = false;
    private OnVideoControlListener videoControlListener;
    /**
     * Set by status 5 so that a later status 4 does not overwrite the zeroed resume point with the
     * last tracked position.
     */
    private boolean playCompleted;

    /**
     * Handles play, pause and back clicks; reports operation 0 for play and 1 for pause to
     * videoControlListener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.play:
                    // Already playing, so return before the buttons change or the listener is
                    // told.
                    if (playController.isPlaying()) {
                        return;
                    }
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    playController.start();
                    if (videoControlListener != null) {
                        videoControlListener.onVideoControl(0);
                    }
                    break;

                case R.id.pause:
                    if (playController.isPlaying()) {
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        playController.pause();
                    }
                    // Unlike play, pause is reported to the listener even when nothing was
                    // playing.
                    if (videoControlListener != null) {
                        videoControlListener.onVideoControl(1);
                    }
                    break;

                // With a BackListener the host decides what happens and the fragment stays open
                // with playback paused; without one the fragment reports an incomplete result and
                // closes.
                case R.id.video_back:
                    if (backListener != null) {
                        if (playController.isPlaying()) {
                            playButton.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.GONE);
                            playController.pause();
                        }
                        backListener.onBack();
                    } else {
                        notifyResult(false);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Progress changes during a drag are ignored; the seek is issued only on release, and the
     * bar's progress is in milliseconds because updateProgress sets its max to the duration.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (videoView != null) {
                videoView.seekTo(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (videoControlListener != null) {
                videoControlListener.onVideoControl(2);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };
    private PlayBufferingListener bufferingListener = new PlayBufferingListener() {

        @Override
        public void onBuffering(float precent) {

        }
    };

    /**
     * Each status first resyncs the buttons, then starts or stops the once-a-second progress loop.
     */
    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(int actionCode) {
            LogUtil.debug("videodev", "onPlayStatusChange : " + actionCode);

            updatePlayButtons();

            switch (actionCode) {
                case 0:
                    stopProgressUpdates();
                    break;

                case 1:
                    onStopped();
                    stopProgressUpdates();
                    break;

                case 2:
                    onPlaying();
                    startProgressUpdates();
                    break;

                case 3:
                    onBuffering();
                    startProgressUpdates();
                    break;

                case 4:
                    stopProgressUpdates();
                    // remember where playback stopped, unless it ran to the end
                    if (autoRecordSeek && !playCompleted) {
                        AppPreferences.putInt("sp_seek_position_" + videoPath, lastPosition);
                    }
                    break;

                case 5:
                    playCompleted = true;
                    stopProgressUpdates();
                    // A stored zero means start from the beginning, because the restore step in
                    // onViewCreatedImpl skips a zero position.
                    if (autoRecordSeek) {
                        AppPreferences.putInt("sp_seek_position_" + videoPath, 0);
                    }
                    if (onPlayCompleteListener != null) {
                        onPlayCompleteListener.onComplete();
                    }
                    // Runs on the UI thread after the complete listener has been called, reporting
                    // true before closing.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyResult(true);
                            finish();
                        }
                    });
            }
        }
    };
    private PlayErrorListener errorListener = new PlayErrorListener() {

        @Override
        public void onError(final int what, int extra) {
            onPlayError(what, extra);
        }
    };

    /**
     * Stops the controller and reports operation 4 before the parent closes; reached from the back
     * button, from completion and from an empty path.
     */
    @Override
    public void finish() {
        if (playController != null) {
            playController.stop();
        }
        if (videoControlListener != null) {
            videoControlListener.onVideoControl(4);
        }
        super.finish();
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setDisableTouch();
        setSlideable(true);
        setStatusBarEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle, since getArguments() is used here
        // without a null check.
        videoPath = getArguments().getString(EXTRA_PATH_URI);
        videoTitle = getArguments().getString(EXTRA_TITLE);
        autoRecordSeek = getArguments().getBoolean("bundle_args_auto_record_seek", false);
        remindText = getArguments().getString(EXTRA_REMIND);
        View contentView = View.inflate(getActivity(), R.layout.layout_new_player, null);
        return contentView;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With back disabled the key is consumed; otherwise any key press, not only back, reports
        // result false before the parent handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && !backEnabled) {
            return true;
        }
        notifyResult(false);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // The null check covers an empty path, where view setup returns early and the controller
        // is never created.
        if (playController != null) {
            playController.pause();
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // A non-empty reminder text alone is enough to switch to full screen.
        if (fullScreen || !TextUtils.isEmpty(remindText)) {
            setFullScreen(true, view);
        }
        // With an empty path the fragment shows a toast, reports false and closes; nothing below
        // runs, so the views and controller stay null.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.showShort(getActivity(), "播放路径错误!!!");
            notifyResult(false);
            finish();
            return;
        }

        this.topBar = (ViewGroup) view.findViewById(R.id.top);
        this.backButton = (ImageView) view.findViewById(R.id.video_back);
        this.backButton.setOnClickListener(this.clickListener);

        this.titleView = (TextView) view.findViewById(R.id.tv_blockade_content_row_title);

        this.bottomBar = (ViewGroup) view.findViewById(R.id.bottom);
        this.bottomBar.setOnClickListener(this.clickListener);
        this.playButton = (ImageView) view.findViewById(R.id.play);
        this.playButton.setOnClickListener(this.clickListener);
        this.pauseButton = (ImageView) view.findViewById(R.id.pause);
        this.pauseButton.setOnClickListener(this.clickListener);
        this.currentTimeView = (TextView) view.findViewById(R.id.time_current);
        this.totalTimeView = (TextView) view.findViewById(R.id.time_total);
        this.seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);

        // The seek bar track is set to 3dp through reflection, since its height fields are
        // private.
        int thickness = UIUtils.dip2px(3.0F);
        this.setSeekBarThickness(thickness);

        // Both bars get a fixed 50dp height; the cast assumes their parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        layoutParam.height = UIUtils.dip2px(50.0F);
        topBar.setLayoutParams(layoutParam);

        layoutParam = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        layoutParam.height = UIUtils.dip2px(50.0F);
        bottomBar.setLayoutParams(layoutParam);

        videoView = (IjkVideoView) view.findViewById(R.id.bvv_video_player_view);
        videoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);

        playController = new VideoIJKPlayController(videoView);
        playController.setStatusChangeListener(statusListener);
        playController.setBufferingListener(bufferingListener);
        playController.setErrorListener(errorListener);

        // Returning false leaves the touch unconsumed, so the video view still receives it.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showControls();
                if (videoControlListener != null) {
                    videoControlListener.onVideoControl(3);
                }
                // hide the control bars again 3 seconds after the last touch
                progressHandler.removeMessages(2);
                progressHandler.sendEmptyMessageDelayed(2, 3000);
                return false;
            }
        });
        // The data source is set and started first; the saved position is applied afterwards
        // through the controller.
        startPlayback();
        if (autoRecordSeek) {
            // Position in milliseconds; zero means nothing was saved or the point was reset, so no
            // seek happens.
            final int lastPosition = AppPreferences.getInt("sp_seek_position_" + videoPath, 0);
            if (lastPosition != 0) {
                playController.seekTo(lastPosition);
                ToastUtils.showShort(getContext(), "恢复到您上次观看的位置" + DateUtils.formatDuration(lastPosition));
            }

        }
        if (!TextUtils.isEmpty(videoTitle)) {
            titleView.setText(videoTitle);
        }
        // Hides the bars three seconds after the view is created, unless a touch reschedules it.
        progressHandler.sendEmptyMessageDelayed(2, 3000);
    }

    /**
     * Goes through UiThreadHandler so it can be called from the status and error callbacks as well
     * as the progress loop; exactly one of the two buttons ends up visible.
     */
    private void updatePlayButtons() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                playButton.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
                pauseButton.setVisibility(videoView.isPlaying() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The data source must be set before start is called.
     */
    private void startPlayback() {
        playController.setDataSource(videoPath);
        playController.start();
    }

    /**
     * Called by message 1 about once a second; the seek bar max is reset to the duration on each
     * tick, so progress and seek targets stay in milliseconds.
     */
    private void updateProgress() {
        if (videoView != null) {
            lastPosition = videoView.getCurrentPosition();
            currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
            totalTimeView.setText(formatTime(videoView.getDuration()));
            seekBar.setMax(videoView.getDuration());
            seekBar.setProgress(videoView.getCurrentPosition());

            updatePlayButtons();
        }
    }

    private void showControls() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    private void startProgressUpdates() {
        // Sends the first tick at once; handleMessage then reschedules each later one.
        progressHandler.obtainMessage(1).sendToTarget();
    }

    private void stopProgressUpdates() {
        // Removing the pending tick ends the loop, because each tick only reschedules itself when
        // it runs.
        progressHandler.removeMessages(1);
    }

    /**
     * Example: 125000 ms gives 125 s, so minutes 2 and seconds 5, shown as "02:05"; minutes are
     * not capped, so 3725000 ms shows "62:05".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000 % 60;
        int minutes = millis / 1000 / 60;
        return timeFormat.format((long) minutes) + ":" + timeFormat.format((long) seconds);
    }

    /**
     * Clears the resume point so the next open starts from the beginning, then resyncs the
     * buttons.
     */
    private void onPlayError(final int what, int extra) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (autoRecordSeek) {
                    AppPreferences.putInt("sp_seek_position_" + videoPath, 0);
                }
                ToastUtils.showShort(getActivity(), "播放错误");
                updatePlayButtons();
            }
        });
    }

    /**
     * Empty hook for subclasses, called on status 1; onBuffering runs on status 3 and onPlaying on
     * status 2.
     */
    protected void onStopped() {
    }

    protected void onBuffering() {
    }

    protected void onPlaying() {
    }

    // 1: refresh progress every second, 2: hide control bars, 3: restart playback
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 updates the progress and then queues itself again one second later,
            // repeating until stopProgressUpdates removes it.
            switch (msg.what) {
                case 1:
                    updateProgress();
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                case 3:
                    startPlayback();
                    break;
                case 2:
                    // Message 2 hides both bars; the touch listener removes any pending 2 before
                    // sending a new one, so only the latest touch sets the timer.
                    topBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    // sets the progress bar height through ProgressBar's private fields
    private void setSeekBarThickness(int thickness) {
        try {
            // The lookup walks up from the SeekBar's runtime class to whichever superclass
            // declares the field.
            Field maxHeightField = findDeclaredField(this.seekBar, "mMaxHeight");
            maxHeightField.setAccessible(true);
            maxHeightField.setInt(this.seekBar, thickness);
            Field minHeightField = findDeclaredField(this.seekBar, "mMinHeight");
            minHeightField.setAccessible(true);
            minHeightField.setInt(this.seekBar, thickness);
        } catch (IllegalAccessException e) {
        }

    }

    // searches the class hierarchy for a declared field
    private static Field findDeclaredField(Object instance, String fieldName) {
        // getDeclaredField only sees fields declared on that exact class, so a failure moves on to
        // the superclass; if no class below Object declares the field, null is returned.
        Class clazz = instance.getClass();

        while (!clazz.equals(Object.class)) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }

        return null;
    }

    /**
     * Operation codes sent in this class: 0 play, 1 pause, 2 seek drag start, 3 touch on the
     * video, 4 finish.
     */
    public interface OnVideoControlListener {
        void onVideoControl(int operation);
    }

    public interface OnPlayCompleteListener {
        void onComplete();
    }

    /**
     * When set, the back button pauses playback and calls this instead of closing the fragment.
     */
    public interface BackListener {
        void onBack();
    }

    /**
     * Receives true after status 5, and false on a back click without a BackListener, a key press
     * or an empty path.
     */
    public interface PlayResultCallBack {
        void onComplete(boolean isCompleted);
    }

    public void setResultCallBack(PlayResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener onPlayCompleteListener) {
        this.onPlayCompleteListener = onPlayCompleteListener;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setVideoControlListener(OnVideoControlListener videoControlListener) {
        this.videoControlListener = videoControlListener;
    }

    private void notifyResult(boolean isCompleted) {
        if (resultCallBack != null) {
            resultCallBack.onComplete(isCompleted);
        }
    }

    @TargetApi(11)
    private void setFullScreen(boolean enable, @NonNull View view) {
        // Below API 11 window flags are used; from API 11 on, system UI visibility is set on the
        // given view. -1025 equals ~1024, so disabling clears exactly the bit that enabling sets.
        int sdkInt = Build.VERSION.SDK_INT;
        WindowManager.LayoutParams params;
        if (sdkInt < 11) {
            if (enable) {
                params = this.getActivity().getWindow().getAttributes();
                params.flags |= 1024;
                this.getActivity().getWindow().setAttributes(params);
                this.getActivity().getWindow().addFlags(512);
            } else {
                params = this.getActivity().getWindow().getAttributes();
                params.flags &= -1025;
                this.getActivity().getWindow().setAttributes(params);
                this.getActivity().getWindow().clearFlags(512);
            }
        } else if (enable) {
            view.setSystemUiVisibility(4);
        } else {
            // Passing 0 clears every visibility flag set earlier on this view.
            view.setSystemUiVisibility(0);
        }

    }
}
