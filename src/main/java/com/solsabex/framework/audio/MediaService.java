/*
 * Runs a MusicPlayer on a background HandlerThread and exposes it to another component through a
 * Messenger. Incoming requests are handled on that thread by their what code: 0 sets a song, 1
 * pauses, 2 resumes, 3 seeks, 4 and 5 reply with position and duration or playing state, and -1
 * and -2 register and unregister the client Messenger. Player listeners push state, seek and HTTP
 * error events to the registered client as what 0 messages whose obj is a Bundle typed 101, 102 or
 * 103. onCreate has to run before onBind, because the incoming handler is built on the thread's
 * looper.
 */
package com.solsabex.framework.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.audio.player.BasePlayer;

public class MediaService extends Service {

    private MusicPlayer player;
    private HandlerThread handlerThread = null;
    /**
     * serviceMessenger receives requests; clientMessenger is the single registered client for
     * event pushes, and is null when there is none.
     */
    private Messenger serviceMessenger, clientMessenger;
    private BasePlayer.OnPlayStateChangeListener playStateListener = new BasePlayer.OnPlayStateChangeListener() {

        @Override
        public void onStateChanged(int state) {
            // Events that arrive while no client is registered are dropped.
            if (clientMessenger != null) {
                try {
                    Message msg = new Message();
                    msg.what = 0;
                    // The Bundle travels in obj rather than in the message's data, unlike
                    // requests, which this service reads through getData().
                    msg.obj = MediaPlayServiceHelper.createStatusBundle(player.getSong(), state);
                    clientMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    private BasePlayer.OnSeekCompleteListener seekCompleteListener = new BasePlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekPosition(long position) {
            if (clientMessenger != null) {
                try {
                    // Type 102 with status 0 reports a position during a seek; the completion
                    // callback below sends status 1 with a result flag.
                    Bundle bundle = MediaPlayServiceHelper.createBundle(player.getSong(), 102);
                    bundle.putInt("status", 0);
                    bundle.putLong("position", position);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = bundle;
                    clientMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSeekComplete(boolean success) {
            if (clientMessenger != null) {
                try {
                    Bundle bundle = MediaPlayServiceHelper.createBundle(player.getSong(), 102);
                    bundle.putInt("status", 1);
                    bundle.putBoolean("result", success);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = bundle;
                    clientMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    };
    private BasePlayer.OnHttpErrorListener httpErrorListener = new BasePlayer.OnHttpErrorListener() {
        @Override
        public void onError(int errcode) {
            if (clientMessenger != null) {
                try {
                    // Type 103 carries the player's error code under statusCode.
                    Bundle bundle = MediaPlayServiceHelper.createBundle(player.getSong(), 103);
                    bundle.putInt("statusCode", errcode);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = bundle;
                    clientMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private void sendConnected() throws RemoteException {
        Message msg = new Message();
        msg.what = -1;
        // replyTo points at the client itself, and the echo goes only to a registered client.
        msg.replyTo = clientMessenger;
        if (clientMessenger != null) {
            clientMessenger.send(msg);
        }
    }

    private void sendDisconnected() throws RemoteException {
        Message msg = new Message();
        msg.what = -2;
        msg.replyTo = clientMessenger;
        if (clientMessenger != null) {
            clientMessenger.send(msg);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Built once, so every later bind returns the same binder, and all clients share one
        // handler and the one clientMessenger slot.
        if (serviceMessenger == null) {
            // Incoming messages are handled one at a time on the player thread, so dispatchMessage
            // runs serially.
            serviceMessenger = new Messenger(new Handler(handlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    MediaService.this.dispatchMessage(msg);
                }

            });

        }
        return serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread has to be started first, because HandlerThread.getLooper returns null for a
        // thread that is not alive.
        handlerThread = new HandlerThread("mediaplayer");
        handlerThread.start();
        player = new MusicPlayer(handlerThread.getLooper());
        player.setOnPlayStateChangeListener(playStateListener);
        player.setOnSeekCompleteListener(seekCompleteListener);
        player.setOnHttpErrorListener(httpErrorListener);
    }

    @RequiresApi(api = 18)
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handlerThread != null && handlerThread.getLooper() != null) {
            // The player is released before its looper stops; quitSafely handles messages already
            // due and then ends the thread, which is why API 18 is required.
            player.release();
            handlerThread.getLooper().quitSafely();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Song is an app class, so the Bundle needs the app's class loader to deserialize
                // it.
                msg.getData().setClassLoader(getClassLoader());
                setSong((Song) msg.getData().getSerializable("song"));
                break;
            case 1:
                pauseMusic();
                break;
            case 2:
                resumeMusic();
                break;
            case 3:
                if (player != null) {
                    try {
                        // arg1 carries the seek target; an exception from the player is logged and
                        // the request is dropped.
                        player.seekTo(msg.arg1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                try {
                    msg.getData().setClassLoader(getClassLoader());
                    boolean immediately = false;
                    if (null != msg.getData()) {
                        // A missing "immediately" flag defaults to false.
                        immediately = msg.getData().getBoolean("immediately", false);
                    }
                    Message message = new Message();
                    // The reply goes to msg.replyTo, which the caller must set.
                    message.arg1 = player.getCurrentPosition(immediately);
                    message.arg2 = player.getDuration();
                    msg.replyTo.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                if (player != null) {
                    try {
                        // The reply goes to msg.replyTo, with arg1 1 while playing and 0 otherwise.
                        Message message = new Message();
                        message.arg1 = player.isPlaying() ? 1 : 0;
                        msg.replyTo.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // negative codes set the client messenger and echo the code back to it; -2 then clears it
            case -1:
                // Example: a sender with what -1 and replyTo R makes R the client, and R then
                // receives a message with what -1.
                clientMessenger = msg.replyTo;
                try {
                    sendConnected();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case -2:
                // The sender is stored first so that the -2 echo reaches it, then cleared, so
                // events after that are dropped.
                clientMessenger = msg.replyTo;
                try {
                    sendDisconnected();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                clientMessenger = null;
                break;
            default:
                break;
        }
    }

    private void pauseMusic() {
        if (player != null) {
            player.pause();
        }
    }

    private void resumeMusic() {
        // Only a paused player resumes, so a resume request in any other state does nothing.
        if (player != null && player.isPaused()) {
            player.resume();
        }
    }

    private void setSong(Song entity) {
        if (player != null) {
            player.setSong(entity);
        }
    }

}
