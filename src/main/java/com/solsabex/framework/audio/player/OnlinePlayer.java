/*
 * Streams a song as 16-bit PCM: a Decoder reads the file and a background thread writes the
 * samples into an AudioTrack in stream mode. setSong resets, opens the file, builds the AudioTrack
 * from the decoder's channel count and sample rate, sizes the shared pcmBuffer, sets state 3 and
 * starts the decoding thread, which runs until the stream ends or it is stopped and then sets
 * state 7. decodeLock serializes every decoder call between that thread and the pause, seek and
 * position callers. reset stops and joins the thread before releasing the decoder and the track.
 */
package com.solsabex.framework.audio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Message;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.audio.codec.Decoder;

public class OnlinePlayer extends BasePlayer {

    private AudioTrack audioTrack;

    private Decoder decoder;

    private short[] pcmBuffer;

    private DecodingThread decodingThread;

    /**
     * writeLock guards the AudioTrack write; decodeLock guards decoder calls and reads into
     * pcmBuffer.
     */
    private Object writeLock = new Object();
    private Object decodeLock = new Object();

    /**
     * A failure is only printed and leaves the state unchanged.
     */
    @Override
    public void play() {
        try {
            audioTrack.play();
            setState(4);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // The field is cleared before stopping, so the old thread is handled only through this
        // local.
        DecodingThread oldThread = decodingThread;
        decodingThread = null;
        if (oldThread != null) {
            oldThread.stopped = true;
            oldThread.interrupt();
        }
        // Pausing, flushing and stopping the track lets a blocked write in the thread return so
        // that the join can finish.
        if (audioTrack != null) {
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.stop();
        }
        // Joining from the decoding thread itself would wait forever, so that case is skipped; an
        // interrupt during the join is restored on the current thread.
        if (oldThread != null && oldThread != Thread.currentThread()) {
            try {
                oldThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The decoder is released under decodeLock only after the thread has stopped reading from
        // it.
        if (decoder != null) {
            synchronized (decodeLock) {
                decoder.release();
            }
        }
        if (audioTrack != null) {
            audioTrack.release();
        }
        audioTrack = null;
        setState(1);
    }

    /**
     * dispatchMessage multiplies this value by 1000 before passing it on as the duration.
     */
    public int getDuration() {
        synchronized (decodeLock) {
            return decoder.getDuration();
        }
    }

    @Override
    public void setSong(Song data) {
        reset();
        super.setSong(data);
        // A negative result from openFile sets state -1 and starts no thread or track.
        if (decoder.openFile(getSong().getFile().getAbsolutePath()) < 0) {
            setState(-1);
            return;
        }
        int channel = decoder.getChannels();
        int frequence = decoder.getSampleRate();
        // One channel or fewer gives mono, and anything else gives stereo.
        int channelConfig = channel <= 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(frequence, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // Example: a minimum of 3528 bytes gives an AudioTrack buffer of 7056 bytes, and the
        // pcmBuffer length becomes (3528 + 8191) & ~8191 = 8192 shorts.
        bufferSize = bufferSize << 1;
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequence, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // round up to a multiple of 8192
        bufferSize = ((bufferSize >> 1) + 8192 - 1) & ~(8192 - 1);
        // The buffer is kept when its length already matches and is reallocated otherwise.
        if (pcmBuffer == null || pcmBuffer.length != bufferSize) {
            pcmBuffer = null;
            pcmBuffer = new short[bufferSize];
        }

        setState(3);

        decodingThread = new DecodingThread();
        decodingThread.start();
    }

    /**
     * Holding decodeLock keeps the pause from falling between a decoder read and its state check.
     */
    @Override
    public void pause() {
        synchronized (decodeLock) {
            audioTrack.pause();
            setState(5);
        }
    }

    /**
     * forUI is ignored; the position comes from the decoder, not the track.
     */
    @Override
    public int getCurrentPosition(boolean forUI) {
        synchronized (decodeLock) {
            return decoder.getCurrentPosition();
        }
    }

    /**
     * Under decodeLock, so the next readChunk reads from the new position.
     */
    @Override
    public void seekTo(final int position) {
        synchronized (decodeLock) {
            decoder.seekTo(position);
        }
    }

    protected OnlinePlayer() {
        super(null);
    }

    /**
     * Reports only while a song is set and the stored state is playing or paused, and reschedules
     * itself every 1000 ms.
     */
    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        if (msg.what == 1) {
            if (getSong() != null && (isPlaying() || isPaused())) {
                int position = getCurrentPosition(true);
                notifyPositionChanged(position, getDuration() * 1000);
            }
            getHandler().sendEmptyMessageDelayed(1, 1000);
        }
    }

    private class DecodingThread extends Thread {

        /**
         * Written by reset on another thread; volatile makes the change visible to readChunk.
         */
        private volatile boolean stopped;

        /**
         * Returns -1 at end of stream or once stopped, otherwise the even sample count read; 0 means nothing was
         * read this round and the loop reads again.
         */
        private int readChunk() {
            synchronized (decodeLock) {
                if (stopped || decoder.isEnd()) {
                    return -1;
                }
                // Example: 4097 samples read become 4096 after the shifts below, so stereo left
                // and right pairs stay whole.
                int readSize = decoder.readSamples(pcmBuffer);
                // keep the sample count even
                readSize = readSize >> 1;
                readSize = readSize << 1;
                // A zero count before the end is returned as 0, and run then calls readChunk again
                // at once.
                if (readSize == 0 && decoder.isEnd()) {
                    return -1;
                }
                return readSize;
            }
        }

        @Override
        public void run() {
            // Waits in 100 ms steps while the state is paused; an interrupt ends the wait and
            // decoding starts.
            while (isPaused()) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    break;
                }
            }
            int read = 0;
            while (true) {
                read = readChunk();
                if (read == -1) {
                    break;
                }
                if (read > 0) {
                    writeChunk(read);
                }
            }
            // Also reached when reset stops the thread; the state listener is then called on this
            // thread.
            setState(7);
        }

        /**
         * In stream mode the write waits until the track accepts the samples.
         */
        private void writeChunk(int read) {
            int write = 0;
            synchronized (writeLock) {
                write = audioTrack.write(pcmBuffer, 0, read);
            }
            // These error codes set state -1 and stop the track, but the loop in run keeps
            // reading.
            if (write == AudioTrack.ERROR_BAD_VALUE || write == AudioTrack.ERROR_INVALID_OPERATION) {
                setState(-1);
                audioTrack.stop();
            }
        }
    }

}
