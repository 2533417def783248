/*
 * Builds the Bundles that MediaService pushes to its client, each holding the song under "song"
 * and an event kind under "type".
 */
package com.solsabex.framework.audio;

import android.os.Bundle;

import com.solsabex.framework.audio.bean.Song;

class MediaPlayServiceHelper {

    public static Bundle createBundle(Song song, int type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        bundle.putInt("type", type);
        return bundle;
    }

    public static Bundle createStatusBundle(Song song, int status) {
        // Type 101 marks a play-state event, and status holds the player state.
        Bundle bundle = createBundle(song, 101);
        bundle.putInt("status", status);
        return bundle;
    }
}
