/*
 * Declares two seek callbacks: one with the position reached, one with a boolean result.
 */
package com.solsabex.framework.service.audio.listener;

public interface SeekCompleteListener {

    void onSeekComplete(long pos);

    void onSeekResult(boolean result);
}
