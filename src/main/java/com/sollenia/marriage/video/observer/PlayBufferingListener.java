/*
 * Callback interface through which buffering progress is reported as a single float value.
 */
package com.sollenia.marriage.video.observer;

public interface PlayBufferingListener {

    void onBuffering(float bufferingProgress);

}
