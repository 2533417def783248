package com.solsabex.framework.error;

/**
 * Turns server error codes into user text through the ErrorMap the app sets. Without a map the
 * given default is returned.
 */
public class ErrorManager {

    private static ErrorManager instance;

    private ErrorMap errorMap;

    private ErrorManager() {
    }

    public static synchronized ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
        }
        return instance;
    }

    public void setErrorMap(ErrorMap errorMap) {
        this.errorMap = errorMap;
    }

    public String getErrorMessage(String errorCode, String defaultError) {
        ErrorMap map = errorMap;
        if (map == null) {
            return defaultError;
        }
        return map.getErrorMessage(errorCode, defaultError);
    }

    /**
     * The text for a toast; the same mapping as getErrorMessage.
     */
    public String getErrorHint(String errorCode, String defaultError) {
        return getErrorMessage(errorCode, defaultError);
    }
}
