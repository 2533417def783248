package com.solsabex.framework.error;

/**
 * Maps a server error code to the text shown to the user.
 */
public interface ErrorMap {

    /**
     * Returns defaultError for a null or unknown code.
     */
    String getErrorMessage(String errorCode, String defaultError);
}
