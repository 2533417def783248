/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a background thread and streams it
 * through a LAME encoder into an MP3 file. startRecording first stops any running capture, then
 * opens the recorder and the file, and starts the thread. The thread reads 100 ms chunks until
 * stopRecording clears the volatile recording flag or the time limit runs out, and it releases the
 * recorder, encoder and stream itself. stopRecording joins that thread so the file is complete
 * before onStop is posted. onStop is posted only by stopRecording, and both listener callbacks run
 * on the handler's thread.
 */
package com.sollenia.marriage.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.solsabex.framework.clientlog.LogUtil;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the microphone (16 kHz mono PCM through AudioRecord) and encodes it to an MP3 file with
 * jump3r, the LAME encoder in Java. The listener is called through the given handler.
 */
public class FSAudioMp3RecordUtil {

    public interface OnAudioStatusUpdateListener {

        void onStart();

        void onStop(String filePath);
    }

    private static final String TAG = "FSAudioMp3RecordUtil";
    private static final int SAMPLE_RATE = 16000;
    /** 100 ms of 16-bit mono samples. */
    private static final int READ_BYTES = SAMPLE_RATE / 10 * 2;

    private final Handler handler;
    private OnAudioStatusUpdateListener statusListener;
    private volatile boolean recording;
    private Thread recordThread;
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
     * Starts recording into filePath; capture ends by itself after maxMillis of sound.
     */
    public synchronized void startRecording(final int maxMillis, String filePath) throws IOException {
        stopRecording();
        this.filePath = filePath;
        // The buffer holds at least two 3200-byte reads, 6400 bytes, or the platform minimum when
        // that is larger.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), READ_BYTES * 2);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final OutputStream out;
        try {
            // A recorder that failed to initialize is released here, and so is one whose output
            // file can't be opened, before the IOException reaches the caller.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("the microphone can't be opened");
            }
            out = new FileOutputStream(filePath);
        } catch (IOException e) {
            record.release();
            throw e;
        }
        // The encoder's input format matches the recorder: 16000 Hz, 16 bits, one channel, signed,
        // little-endian. 32 is the MP3 bit rate in kbit/s, at constant bit rate.
        final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        record.startRecording();
        recording = true;
        recordThread = new Thread(TAG) {
            @Override
            public void run() {
                byte[] pcm = new byte[READ_BYTES];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                // left counts bytes at 2 per sample. For maxMillis 60000 it is 16000 * 2 * 60000 /
                // 1000 = 1,920,000. The long keeps the product from overflowing an int before the
                // division, which it would for 120000 ms.
                long left = (long) SAMPLE_RATE * 2 * maxMillis / 1000;
                try {
                    while (recording && left > 0) {
                        // The last read is cut to the bytes still allowed, so the file holds at
                        // most maxMillis of sound. A read of 0 or a negative error code ends the
                        // loop.
                        int count = record.read(pcm, 0, (int) Math.min(pcm.length, left));
                        if (count <= 0) {
                            break;
                        }
                        left -= count;
                        out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, count, mp3));
                    }
                    // encodeFinish flushes the frames the encoder still holds. It runs whether the
                    // loop ended by stop, by the time limit or by a failed read.
                    out.write(mp3, 0, encoder.encodeFinish(mp3));
                } catch (IOException e) {
                    LogUtil.logThrowable(TAG, e);
                } finally {
                    // Cleanup sits in finally so the stream, encoder and microphone are released
                    // even when a write throws.
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                    encoder.close();
                    record.stop();
                    record.release();
                }
            }
        };
        recordThread.start();
        // onStart is posted only after the thread has started, so the listener never hears of a
        // capture that failed to open.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onStart();
                }
            }
        });
    }

    /**
     * Ends the capture and waits until the file is complete.
     */
    public synchronized void stopRecording() {
        // Clearing recordThread first makes a repeated stopRecording return at once. Clearing
        // recording lets the loop exit after its current read, and join waits for the thread's
        // cleanup.
        Thread thread = recordThread;
        if (thread == null) {
            return;
        }
        recordThread = null;
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
        // The path is copied now because a later startRecording can replace filePath before the
        // posted Runnable runs.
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
