/*
 * Binds to MediaService with auto-create, and on connection sends it a message with what -1 whose
 * replyTo is a Messenger on the main looper. Messages with what 0 that carry a Bundle then come
 * back to that messenger. The Bundle's "type" int, its "song" Serializable and the Bundle itself
 * go to every registered listener in order. Events flow only after bindPlayer has been called, and
 * listeners added before or after binding all receive later events. The bound flag stops a second
 * bind and is cleared when the service disconnects.
 */
package com.solsabex.framework.service.bus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solsabex.framework.audio.MediaService;
import com.solsabex.framework.audio.bean.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * 总线服务：绑定播放服务MediaService，把它发来的事件（bundle的"type"为事件号，"song"为歌曲）
 * 分发给所有监听者。
 */
public class BusServiceImpl implements BusService {

    private Context context;
    /**
     * Registration order is dispatch order; addStatusListener keeps duplicates out, not the list
     * type.
     */
    private List<IBusServiceStatusListener> listeners = new ArrayList<IBusServiceStatusListener>();
    /**
     * Set to true when bindService reports success; only onServiceDisconnected resets it, so a
     * lost service can be bound again.
     */
    private boolean bound = false;

    /**
     * The handler runs on the main looper, so dispatchEvent and every listener callback run on the
     * main thread, whatever thread the service sends from.
     */
    private Messenger clientMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes, and what-0 messages with no Bundle in obj, are dropped
            // silently.
            if (msg.what == 0 && msg.obj instanceof Bundle) {
                Bundle bundle = (Bundle) msg.obj;
                // The Song arrives as a Serializable; setting the app class loader lets
                // getSerializable resolve its class when the bundle is unparcelled. A missing
                // "type" reads as 0 and a missing "song" as null.
                bundle.setClassLoader(context.getClassLoader());
                dispatchEvent(bundle.getInt("type"), (Song) bundle.getSerializable("song"), bundle);
            }
        }
    });

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder leaves the client unregistered, so no events arrive on this
            // connection.
            if (service == null) {
                return;
            }
            // 注册接收事件的messenger
            Message msg = Message.obtain(null, -1);
            // replyTo carries the client messenger to the service; it is the only address the
            // service is given for sending events back.
            msg.replyTo = clientMessenger;
            try {
                // If the send fails, the exception is only printed, and the connection stays up
                // with no client registered.
                new Messenger(service).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag lets a later bindPlayer call bind again; the listeners are kept.
            bound = false;
        }
    };

    public BusServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void addStatusListener(IBusServiceStatusListener listener) {
        // Adding the same listener twice keeps one entry, so it gets each event once, but
        // attachToBus still runs on every call.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        listener.attachToBus(this);
    }

    @Override
    public void bindPlayer() {
        // Repeated calls do nothing while the flag is set.
        if (bound) {
            return;
        }
        // If bindService returns false, bound stays false, so the next call tries again.
        bound = context.bindService(new Intent(context, MediaService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void dispatchEvent(int subject, Song song, Bundle extra) {
        // Indexes the live list and rereads its size, so a listener added during dispatch on the
        // main thread also gets the current event.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onBusEvent(subject, song, extra);
        }
    }
}
