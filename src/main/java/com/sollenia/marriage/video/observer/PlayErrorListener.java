/*
 * Callback interface that receives an error as two integer codes, what and arg2.
 */
package com.sollenia.marriage.video.observer;

public interface PlayErrorListener {

    void onError(int what, int arg2);

}
