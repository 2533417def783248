/*
 * Static access to one Logger created in the static initializer. Each level method forwards only
 * when the tag is not null, and setEnabled chooses between the Logger's two outputs. logError uses
 * a fixed tag.
 */
package com.solsabex.framework.clientlog;

/**
 * Static access to the default Logger, which writes to "KnowBox.log".
 */
public class LogUtil {

    private static Logger logger;

    static {
        logger = Logger.getDefaultLogger("KnowBox.log");
    }

    /**
     * Unlike the level methods, this and isEnabled do not check logger for null.
     */
    public static void setEnabled(boolean enable) {
        if (enable) {
            logger.enable();
        } else {
            logger.disable();
        }
    }

    public static void error(String tag, String msg) {
        if (logger != null && tag != null) {
            logger.error(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logger != null && tag != null) {
            logger.info(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (logger != null && tag != null) {
            logger.verbose(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (logger != null && tag != null) {
            logger.warn(tag, msg);
        }
    }

    public static boolean isEnabled() {
        return logger.isEnabled();
    }

    public static void debug(String tag, String msg) {
        if (logger != null && tag != null) {
            logger.debug(tag, msg);
        }
    }

    public static void logThrowable(String tag, Throwable tr) {
        if (logger != null && tag != null) {
            logger.logThrowable(tag, tr);
        }
    }

    public static void logMessageWithThrowable(String msgTag, String msg,
                                               Throwable tr) {
        if (logger != null && msgTag != null) {
            logger.logMessageWithThrowable(msgTag, msg, tr);
        }
    }

    /**
     * Goes through error, so the same null checks apply.
     */
    public static void logError(String errorLog) {
        error("KnowBox", errorLog);
    }
}
