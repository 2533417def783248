/*
 * Turns numeric bus events into typed calls on a single PlayerBusServiceObserver, which fans them
 * out to registered listeners. onBusEvent picks the notification by subject code and reads details
 * from the extra bundle, and ProgressHandler forwards progress messages to the same observer.
 */
package com.solsabex.framework.service.audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.bus.BusService;
import com.solsabex.framework.service.bus.IBusServiceStatusListener;

public class PlayerBusServiceImpl implements PlayerBusService, IBusServiceStatusListener {


    /**
     * 观察者
     */
    private PlayerBusServiceObserver observer;

    public PlayerBusServiceImpl(Context context) {
        // One observer per instance, shared by onBusEvent and ProgressHandler through getObserver.
        observer = new PlayerBusServiceObserver();
    }

    @Override
    public void onBusEvent(int subject, Song song, Bundle extra) {
        // Subjects 101, 102 and 103 need a non-null extra; any other subject is ignored.
        switch (subject) {
            case 101: {
                // A missing status is reported as 0.
                int status = extra.getInt("status", 0);
               getObserver().notifyPlayStatusChanged(song, status);
                return;
            }
            case 102: {
                // A missing status defaults to 1, so it reports a seek result; only status 0
                // reports seek completion with the position, which is 0 if absent.
                int status = extra.getInt("status", 1);
                if (status == 0) {
                    getObserver().notifySeekComplete(extra.getLong("position"));
                } else {
                    getObserver().notifySeekResult(extra.getBoolean("result"));
                }
                return;
            }
            case 103:{
                // A missing code is reported as 200.
                int status = extra.getInt("statusCode",200);
                getObserver().notifyHttpError(status);
                return;
            }
        }
    }


    public PlayerBusServiceObserver getObserver() {
        return observer;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void attachToBus(BusService busService) {
        busService.bindPlayer();
    }

    static class ProgressHandler extends Handler {
        PlayerBusServiceImpl owner;

        ProgressHandler(PlayerBusServiceImpl outer) {
            this.owner = outer;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 and arg2 are ints widened to long, so position and duration above the int range
            // cannot come through here.
            long position = msg.arg1;
            long duration = msg.arg2;
            this.owner.getObserver().notifyProgressChanged(position, duration);
        }
    }
}
