/*
 * Keeps one Logger for each file name in a static map that getLogger fills. Each level method
 * sends to android.util.Log while enabled; otherwise it calls writeLog with the level's offset
 * from VERBOSE, 0 for verbose up to 4 for error. writeLog drops types below the logger's level,
 * formats a timestamped line with tag and process id, and appends it to the file under a
 * per-instance lock.
 */
package com.solsabex.framework.clientlog;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One logger per file name. While enabled, messages go to android.util.Log;
 * while disabled, messages at or above the level are appended to the file
 * on external storage.
 */
public class Logger {

    /**
     * Created on the first getLogger call, which is synchronized, so creation and lookup never
     * overlap.
     */
    private static Map<String, Logger> instances;

    /**
     * Always replaced by the constructor's argument.
     */
    private int level = Log.WARN;

    protected boolean enabled = true;

    private final Object lock = new Object();

    private String fileName = null;

    private Logger(String fileName, int level) {
        this.fileName = fileName;
        this.level = level;
    }

    /**
     * Level 5 is the highest value that getLogger accepts.
     */
    public static Logger getDefaultLogger(String fileName) {
        return getLogger(fileName, 5);
    }

    protected void disable() {
        enabled = false;
    }

    protected void enable() {
        enabled = true;
    }

    /**
     * Example: while disabled, warn passes WARN (5) minus VERBOSE (2), which is 3 and prints as
     * "W".
     */
    public int verbose(String msgTag, String msg) {
        return enabled ? Log.v(msgTag, msg) : writeLog(
                Log.VERBOSE - Log.VERBOSE, msgTag, msg);
    }

    public int warn(String msgTag, String msg) {
        return enabled ? Log.w(msgTag, msg) : writeLog(Log.WARN - Log.VERBOSE,
                msgTag, msg);
    }

    /**
     * A later call with a name already in the map returns the existing instance and ignores the
     * level given.
     */
    public static synchronized Logger getLogger(String fileName, int level) {
        if (null == fileName || "".equals(fileName) || level < 0
                || level > 5) {
            throw new IllegalArgumentException(
                    "invalid parameter fileName or level");
        }
        Logger logger = null;
        if (instances == null) {
            instances = new HashMap<String, Logger>();
        } else {
            logger = instances.get(fileName);
        }
        if (logger == null) {
            logger = new Logger(fileName, level);
            instances.put(fileName, logger);
        }
        return logger;
    }

    public int error(String msgTag, String msg) {
        return enabled ? Log.e(msgTag, msg) : writeLog(Log.ERROR - Log.VERBOSE,
                msgTag, msg);
    }

    public int info(String msgTag, String msg) {
        return enabled ? Log.i(msgTag, msg) : writeLog(Log.INFO - Log.VERBOSE,
                msgTag, msg);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int debug(String msgTag, String msg) {
        return enabled ? Log.d(msgTag, msg) : writeLog(Log.DEBUG - Log.VERBOSE,
                msgTag, msg);
    }

    /**
     * While disabled, msg is dropped and only the stack trace is written to the file.
     */
    public int logMessageWithThrowable(String msgTag, String msg, Throwable tr) {
        return enabled ? Log.e(msgTag, msg, tr) : writeLog(Log.ERROR
                - Log.VERBOSE, msgTag, stackTraceToString(tr));
    }

    /**
     * Routed through error, so a null throwable logs an empty message.
     */
    public int logThrowable(String msgTag, Throwable tr) {
        return error(msgTag, stackTraceToString(tr));
    }

    public String stackTraceToString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Returns 0 when the message is filtered out, when it is written, or on most failures; it
     * returns -1 only after FileNotFoundException.
     */
    private int writeLog(int type, String msgTag, String msg) {
        if (type < level) {
            return 0;
        }
        // log 等级
        String[] l = new String[]{"V", "D", "I", "W", "E", "N"};
        // Created on each call because SimpleDateFormat keeps state and is not thread-safe to
        // share.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "[MM-dd HH:mm:ss.SSS]", Locale.CHINESE);
        // 时间
        String time = sDateFormat.format(new Date());
        StringBuilder sb = new StringBuilder();
        // 拼装log格式
        sb.append(time).append("\t").append(l[type]).append("/").append(msgTag)
                .append("(").append(android.os.Process.myPid()).append("):").append(msg)
                .append("\n");
        // The lock stops two appends from the same instance from mixing their lines in the file.
        synchronized (lock) {
            FileWriter fw = null;
            try {
                File f = new File(Environment.getExternalStorageDirectory(),
                        fileName);
                if (!f.exists()) {
                    f.createNewFile();
                }
                // true opens the file in append mode, so earlier lines are kept.
                fw = new FileWriter(f, true);
                fw.write(sb.toString());
                return 0;
            } catch (FileNotFoundException e) {
            } catch (Throwable th) {
                th.printStackTrace();
                return 0;
            } finally {
                // Closing in finally flushes the write and frees the file handle on every path.
                try {
                    if (fw != null) {
                        fw.close();
                    }
                } catch (IOException e) {
                }
            }

            return -1;
        }
    }
}
