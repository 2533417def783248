/*
 * Tap-to-toggle recorder panel. Tapping the record area asks the record utility to start on a
 * timestamped file, and tapping again while recording finishes the take and reports it. After the
 * utility signals onStart, a handler message marks recording and schedules one-second ticks. The
 * ticks update the elapsed-time text and a circular progress bar, and end the take automatically
 * at 60 s. Child views are looked up after inflation, and detaching from the window stops
 * recording and drops pending ticks.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.utils.DirContext;
import com.sollenia.marriage.utils.FSAudioMp3RecordUtil;

public class AudioRecorderView extends LinearLayout {
    private FSAudioMp3RecordUtil recordUtil;
    private CircleProgressBar progressBar;
    private TextView timeText;
    /**
     * Whole seconds counted by handler ticks; reported to the listener and cleared in resetView.
     */
    private int recordSeconds;
    private ImageView voiceIcon;
    private TextView descText;
    private int state = STATE_NORMAL;
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_CANCEL = 3;
    private View recordLayout;
    private String filePath;
    private AudioRecorderButton.OnAudioFinishRecorderListener finishListener;
    /**
     * Becomes true only once the utility has called back onStart, not when the tap is made.
     */
    private boolean recording = false;
    private boolean pendingStart;

    private static final int MSG_AUDIO_PREPARED = 0X110;
    private static final int MSG_VOICE_CHANGE = 0X111;

    /**
     * Ticks reschedule themselves each second, so removing MSG_VOICE_CHANGE is enough to stop the
     * timer.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    recording = true;
                    // The first tick arrives one second after the start, so the first value shown
                    // is 1s.
                    handler.sendEmptyMessageDelayed(MSG_VOICE_CHANGE, 1000);
                    break;
                case MSG_VOICE_CHANGE:
                    recordSeconds++;
                    // The 60th tick finishes the take, so the text shows at most 59s.
                    if (recordSeconds >= 60) {
                        finishRecord(true);
                    } else {
                        timeText.setText(recordSeconds + "s");
                        // Maps 60 s onto 100 with integer division; for example, 1 s gives 1, 30 s
                        // gives 50 and 59 s gives 98.
                        progressBar.setProgress(recordSeconds * 5 / 3);
                        handler.sendEmptyMessageDelayed(MSG_VOICE_CHANGE, 1000);
                        // Called on every tick, but setState acts only on the first change to
                        // recording.
                        setState(STATE_RECORDING);
                    }
                    break;
            }

        }

    };

    public AudioRecorderView(Context context) {
        super(context);
    }

    public AudioRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FSAudioMp3RecordUtil getAudioRecordUtils() {
        return recordUtil;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // recordUtil is null until onFinishInflate runs, so a view detached before then skips the
        // stop.
        if (recordUtil != null) {
            stopRecord();
        }
        if (handler != null) {
            handler.removeMessages(MSG_VOICE_CHANGE);
            handler.removeMessages(MSG_AUDIO_PREPARED);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setOnAudioFinishRecorderListener(
            AudioRecorderButton.OnAudioFinishRecorderListener listener) {
        this.finishListener = listener;
    }

    public interface OnAudioFinishRecorderListener {
    }

    /**
     * Returns the panel to idle; removing MSG_VOICE_CHANGE stops the self-rescheduling tick.
     */
    private void resetView() {
        recording = false;
        setState(STATE_NORMAL);
        recordSeconds = 0;
        progressBar.setProgress(0);
        timeText.setText("");
        handler.removeMessages(MSG_VOICE_CHANGE);
    }

    /**
     * Expects inflated children with the ids tv_time, progress_circular, ll_voice_record, iv_voice
     * and tv_desc; if one is absent, the calls below fail with a NullPointerException.
     */
    private void initViews() {
        timeText = (TextView) findViewById(R.id.tv_time);
        progressBar = (CircleProgressBar) findViewById(R.id.progress_circular);
        recordLayout = findViewById(R.id.ll_voice_record);
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        descText = (TextView) findViewById(R.id.tv_desc);
        progressBar.setProgressWidth(UIUtils.dip2px(4));
        recordUtil = new FSAudioMp3RecordUtil(new Handler(Looper.getMainLooper()));
        recordUtil.setStatusListener(new FSAudioMp3RecordUtil.OnAudioStatusUpdateListener() {
            @Override
            public void onStart() {
                startRecord();
            }

            @Override
            public void onStop(String s) {
            }
        });
        recordLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap while recording finishes and reports the take; otherwise it asks the
                // utility to start, and recording becomes true only when onStart arrives.
                if (recording) {
                    finishRecord(false);
                } else {
                    pendingStart = true;
                    try {
                        filePath = DirContext.getRecordDir().getAbsolutePath() + "/"
                                + System.currentTimeMillis() + "imRecord.amr";
                        recordUtil.startRecording(60000, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void startRecord() {
        handler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }

    public void stopRecord() {
        // The utility is stopped only once recording has been confirmed; the view is reset either
        // way.
        if (recording) {
            recordUtil.stopRecording();
        }
        resetView();
    }

    /**
     * reset is true only for the 60 s auto-finish, where all pending messages are dropped. The
     * listener receives whole seconds widened to float, before the utility is stopped.
     */
    private void finishRecord(boolean reset) {
        if (finishListener != null) {
            finishListener.onRecordFinish(recordSeconds, filePath);
        }
        recordUtil.stopRecording();
        if (reset) {
            handler.removeCallbacksAndMessages(null);
        }
        resetView();
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            switch (state) {
                case STATE_NORMAL:
                // Cancel shows the same idle icon and text as the normal state.
                case STATE_CANCEL:
                    voiceIcon.setImageResource(R.drawable.icon_voice_start);
                    descText.setText("点击录音按钮开始录音");
                    break;
                case STATE_RECORDING:
                    if (recording) {
                        voiceIcon.setImageResource(R.drawable.icon_voice_pause);
                        descText.setText("点击关闭按钮停止录音");
                    }
                    break;
            }
        }
    }
}
