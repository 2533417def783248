package com.sollenia.marriage.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import java.io.IOException;

/**
 * Records the microphone to an AMR file. The listener is called through the given handler.
 */
public class FSAudioMp3RecordUtil {

    public interface OnAudioStatusUpdateListener {

        void onStart();

        void onStop(String filePath);
    }

    private final Handler handler;
    private OnAudioStatusUpdateListener statusListener;
    private MediaRecorder recorder;
    private String filePath;

    public FSAudioMp3RecordUtil(Handler handler) {
        this.handler = handler;
    }

    public void setStatusListener(OnAudioStatusUpdateListener listener) {
        this.statusListener = listener;
    }

    public static boolean isAudioRecordAvailable(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts recording into filePath; it stops by itself after maxMillis.
     */
    public synchronized void startRecording(int maxMillis, String filePath) throws IOException {
        stopRecording();
        this.filePath = filePath;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        recorder.setMaxDuration(maxMillis);
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                }
            }
        });
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            throw e;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onStart();
                }
            }
        });
    }

    public synchronized void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() throws when nothing was recorded yet
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        final String path = filePath;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onStop(path);
                }
            }
        });
    }
}
