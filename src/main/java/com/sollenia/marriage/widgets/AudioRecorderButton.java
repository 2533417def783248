/*
 * Hold-to-talk button that records audio into a timestamped file under the record directory and
 * reports the elapsed time and file path to a listener. A long press asks the record utility to
 * start; once the utility signals onStart, a handler message shows the dialog and starts a
 * background thread. That thread adds 0.1 s to recordTime every 100 ms and posts a tick back to
 * the handler. Ticks drive the dialog's level display, a countdown after 50 s and an automatic
 * finish just after 60 s. Touch events switch between the recording and cancel states by finger
 * position, and on release decide whether to finish, cancel or reject a take that is too short.
 */
package com.sollenia.marriage.widgets;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.sollenia.marriage.R;
import com.sollenia.marriage.services.permission.PermissionService;
import com.sollenia.marriage.utils.DirContext;
import com.sollenia.marriage.utils.FSAudioMp3RecordUtil;

@SuppressLint("AppCompatCustomView")
public class AudioRecorderButton extends Button {
    private static final String TAG = AudioRecorderButton.class.getSimpleName();
    private final FSAudioMp3RecordUtil recordUtil;

    private IMDialogManager dialogManager;

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_CANCEL = 3;
    /**
     * Current visual state, one of the STATE_ constants; setState redraws only when this changes.
     */
    private int state = STATE_NORMAL;
    /** {@link #startRecord()} */
    private static final int MSG_AUDIO_PREPARED = 0X110;
    /** {@link #levelRunnable} */
    private static final int MSG_VOICE_CHANGE = 0X111;
    /**
     * Sent with a 1300 ms delay after a too-short take, so the hint stays visible before the
     * dialog closes.
     */
    private static final int MSG_DIALOG_DISMISS = 0X112;
    /**
     * Grows by one on each tick below 50 s and is passed to the dialog; resetState does not clear
     * it, so its value carries over between recordings.
     */
    private double voiceLevel = 0;
    /**
     * recording, recordTime and levelThread are read by the level thread and written on the main
     * thread, hence volatile; the increment and the reset also lock on this button.
     */
    private volatile boolean recording = false;
    private volatile float recordTime;
    private volatile Thread levelThread;
    private String filePath;
    /**
     * Set when the long click fires; it lets ACTION_UP tell a plain tap, which is passed on to
     * Button, apart from a recording gesture.
     */
    private boolean longPressed;

    private OnAudioFinishRecorderListener finishListener;

    private Runnable levelRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends when recording is cleared or when levelThread no longer points at this
            // thread, which is how resetState stops it without an interrupt.
            while (recording && levelThread == Thread.currentThread()) {
                LogUtil.debug(TAG, " mGetVoiceLevelRunnable --> time:" + recordTime);
                try {
                    Thread.sleep(100);
                    // Checked again under the lock after sleeping, so a reset during the sleep
                    // cannot add 0.1 to the freshly zeroed recordTime.
                    synchronized (AudioRecorderButton.this) {
                        if (!recording || levelThread != Thread.currentThread()) {
                            break;
                        }
                        // Ten ticks add up to roughly one second, so recordTime is measured in
                        // seconds.
                        recordTime += 0.1f;
                    }
                    handler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the button,
     * normally the main thread; all dialog and state changes go through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_AUDIO_PREPARED:
                // recording is set here as well as on ACTION_DOWN, and a new thread replaces
                // levelThread, so any older loop exits at its next identity check.
                dialogManager.show();
                recording = true;
                // 开启一个线程，每100毫秒累计录音时长
                levelThread = new Thread(levelRunnable);
                levelThread.start();
                break;
            case MSG_VOICE_CHANGE:
                // 默认60秒会调停止
                if (recordTime >= 60.1) {
                    finishRecord(true);
                } else if (recordTime > 50f) {
                    dialogManager.updateCountDown((int) recordTime);
                } else {
                    voiceLevel++;
                    dialogManager.updateVoiceLevel(voiceLevel);
                }
                break;
            case MSG_DIALOG_DISMISS:
                dialogManager.dismiss();
                break;
            }
        }

    };

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialogManager = new IMDialogManager(context);
        // The utility's status callbacks are delivered through a main-looper handler; only onStart
        // is acted on, and it triggers startRecord.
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
        // Recording is requested only on a long press. The file name is the record directory plus
        // the current time in milliseconds and a fixed suffix, and the utility is given 60000 ms.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                try {
                    filePath = DirContext.getRecordDir().getAbsolutePath() + "/"
                            + System.currentTimeMillis() + "imRecord.amr";
                    recordUtil.startRecording(60 * 1000, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    public FSAudioMp3RecordUtil getAudioRecordUtils() {
        return recordUtil;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // recording is set here, before the utility has started, so ACTION_MOVE can switch
            // states at once; recordTime stays zero until the level thread runs.
            if (FSAudioMp3RecordUtil
                    .isAudioRecordAvailable(BaseApp.getAppContext())) {
                recording = true;
                setState(STATE_RECORDING);
            } else {
                ((PermissionService) getContext().getSystemService(
                        "service_permission")).requestPermissions(
                        (FragmentActivity) getContext(),
                        new String[] { Manifest.permission.RECORD_AUDIO });
                // Without permission the event is consumed and a request goes through the
                // permission service looked up by name; the context must be a FragmentActivity for
                // the cast to succeed.
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (recording) {
                // Leaving the button sideways, or moving more than 50 px above or below it, enters
                // the cancel state; moving back re-enters the recording state.
                if (isTouchOutside(x, y)) {
                    setState(STATE_CANCEL);
                } else {
                    setState(STATE_RECORDING);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // A plain tap never requested a recording, so it is reset and handed to Button for
            // normal click handling.
            if (!longPressed) {
                resetState();
                return super.onTouchEvent(event);
            }
            // This branch and the next both treat the take as too short: the dialog shows a hint,
            // the utility is stopped and the dialog is dismissed 1300 ms later, without calling
            // the listener.
            if(!recording) {
                dialogManager.showTooShort();
                try{
                    recordUtil.stopRecording();
                } catch (Exception e){
                    e.printStackTrace();
                }
                handler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS,
                        1300);
            } else if (recordTime < 1.0f) {
                dialogManager.showTooShort();
                try{
                    recordUtil.stopRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS,
                        1300);
            } else if (state == STATE_RECORDING) {
                finishRecord(false);
            } else if (state == STATE_CANCEL) {
                dialogManager.dismiss();
                try{
                    recordUtil.stopRecording();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            resetState();
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture stops any recording that a long press began, without notifying
            // the listener.
            if (longPressed) {
                dialogManager.dismiss();
                try {
                    recordUtil.stopRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            resetState();
            break;
            default:
        }
        return super.onTouchEvent(event);
    }

    public void setOnAudioFinishRecorderListener(
            OnAudioFinishRecorderListener listener) {
        this.finishListener = listener;
    }

    /**
     * Clearing levelThread under the lock ends the level loop and zeroes the timer in one step,
     * relative to the loop's increment.
     */
    private void resetState() {
        recording = false;
        longPressed = false;
        setState(STATE_NORMAL);
        synchronized (this) {
            levelThread = null;
            recordTime = 0;
        }
    }

    /**
     * Called from the utility's onStart; posting the message keeps the dialog and the thread start
     * on the handler's thread.
     */
    public void startRecord() {
        handler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }

    /**
     * Shared by release, with reset false because the touch handler resets afterwards, and by the
     * 60 s auto-finish, with reset true. The listener is called with the float seconds and the
     * path before the utility is stopped.
     */
    private void finishRecord(boolean reset) {
        dialogManager.dismiss();
        if (finishListener != null) {
            finishListener.onRecordFinish(recordTime, filePath);
        }
        recordUtil.stopRecording();
        if (reset) {
            // Drops queued ticks and any delayed dismiss, so nothing fires after the automatic
            // finish.
            handler.removeCallbacksAndMessages(null);
            resetState();
        }
    }

    /**
     * 设置state的状值
     * 
     * @param state
     */
    private void setState(int state) {
        // Acts only on an actual change, so repeated ACTION_MOVE events within the same zone leave
        // the view untouched.
        if (this.state != state) {
            this.state = state;
            switch (state) {
            case STATE_NORMAL:
                setBackgroundResource(R.drawable.btn_recorder_normal);
                setText("按住   说话");
                break;
            case STATE_RECORDING:
                setBackgroundResource(R.drawable.btn_recording);
                setText("松开   结束");
                // The dialog's recording state is shown only while the recording flag is set.
                if (recording) {
                    dialogManager.showRecordingState();
                }
                break;
            case STATE_CANCEL:
                setBackgroundResource(R.drawable.btn_recording);
                setText("松开   取消");
                dialogManager.showCancelState();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Coordinates are view-relative pixels; for example, with height 100, any y from -50 to 150
     * still counts as inside, while any x outside 0 to getWidth() does not.
     */
    private boolean isTouchOutside(int x, int y) {
        return x < 0 || x > getWidth() || y < -50
                || y > getHeight() + 50;
    }

    /**
     * Receives the elapsed time in seconds and the output file path when a take is accepted.
     */
    public interface OnAudioFinishRecorderListener {
        public void onRecordFinish(float recordTime, String filePath);
    }

}
