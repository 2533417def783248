/*
 * Declares the receiving side of the bus: event delivery with a subject number, song and extras, a
 * hook that is handed the bus on registration, and a teardown callback.
 */
package com.solsabex.framework.service.bus;

import android.os.Bundle;

import com.solsabex.framework.audio.bean.Song;

/**
 * 总线事件的接收者
 */
public interface IBusServiceStatusListener {

    void onBusEvent(int subject, Song song, Bundle extra);

    void attachToBus(BusService busService);

    void onDestroy();
}
