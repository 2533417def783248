/*
 * Declares a callback that receives a Song together with an integer status.
 */
package com.solsabex.framework.service.audio.listener;

import com.solsabex.framework.audio.bean.Song;

public interface PlayStatusChangeListener {

    void onPlayStatusChange(Song song, int status);
}
