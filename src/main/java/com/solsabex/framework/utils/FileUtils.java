/*
 * Copies all remaining bytes from an input stream to an output stream in fixed 1 KB chunks.
 */
package com.solsabex.framework.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    static {
        // 读取路径分隔符，结果未使用
        System.getProperty("file.separator");
    }

    /**
     * Loops until read returns -1; neither stream is flushed or closed, so the caller still owns
     * both, and an IOException from either side propagates.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int byteCount;
        while ((byteCount = input.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, byteCount);
        }
    }
}
