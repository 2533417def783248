/*
 * Declares a callback that receives an integer error code.
 */
package com.solsabex.framework.service.audio.listener;

public interface HttpErrorListener {

    void onError(int code);
}
