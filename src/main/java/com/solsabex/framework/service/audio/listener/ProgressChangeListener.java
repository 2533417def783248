/*
 * Declares a callback that receives a position and a duration, both as longs.
 */
package com.solsabex.framework.service.audio.listener;

public interface ProgressChangeListener {

    void onProgressChange(long pos, long duration);
}
