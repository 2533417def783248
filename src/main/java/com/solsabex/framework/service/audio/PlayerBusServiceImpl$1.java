package com.solsabex.framework.service.audio;

import android.os.Handler;
import android.os.Message;

class PlayerBusServiceImpl$1 extends Handler {
    PlayerBusServiceImpl owner;

    PlayerBusServiceImpl$1(PlayerBusServiceImpl outer) {
        this.owner = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Position and duration arrive in the int fields arg1 and arg2, so they are limited to the
        // int range before widening to long.
        long position = msg.arg1;
        long duration = msg.arg2;
        this.owner.getObserver().notifyProgressChanged(position, duration);
    }
}
