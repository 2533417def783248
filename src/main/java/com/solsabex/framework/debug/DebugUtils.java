/*
 * Debug helpers that write a throwable's stack trace to the log and append it, timestamped, to a
 * text file on external storage. A separate helper pushes a message to a system service looked up
 * by name, and any failure along that path is ignored.
 */
package com.solsabex.framework.debug;

import android.os.Environment;
import android.util.Log;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.debug.DebugService;
import com.solsabex.framework.utils.BaseApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugUtils {

    public static void logException(String tag, Throwable t) {
        String str = Log.getStackTraceString(t);
        // 将异常信息保存到外部存储下面的文本文件中
        LogUtil.debug("DebugUtils", str);
        // The file sits at the root of external storage and grows with every call, because
        // appendToFile opens it in append mode.
        File file = new File(Environment.getExternalStorageDirectory(), "jenkins_debug.txt");
        appendToFile(file, tag, str);
    }

    public static void appendToFile(File file, String titile, String content) {
        FileOutputStream fos = null;
        try {
            // The timestamp line has the form date, " : ", then the title, followed by the content
            // on the next line.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            fos = new FileOutputStream(file, true);
            fos.write('\n');
            fos.write((format.format(new Date()) + " : " + titile).getBytes());
            fos.write('\n');
            // getBytes() here uses the platform default charset.
            fos.write(content.getBytes());
            fos.flush();
        } catch (FileNotFoundException e) {
            // I/O failures are only printed, so callers never learn that the write failed.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void sendToDebugService(final String log) {
        try {
            // Any exception from the lookup, the cast or the call is swallowed, including a
            // missing service.
            DebugService debugService = (DebugService) BaseApp.getContext().getSystemService("debug_service");
            debugService.showMessage(log);
        } catch (Exception e) {

        }
    }

}
