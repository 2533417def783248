/*
 * Returns a named child directory of a parent, creating it and any missing parents when it is
 * absent.
 */
package com.solsabex.framework.utils;

import java.io.File;

public class BaseFileUtils {

    /**
     * 返回parent下的子目录，不存在时创建
     */
    public static File getDir(File parent, String name) {
        File dir = new File(parent, name);
        // An existing entry with that name is returned as it is, without checking that it is a
        // directory.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
