/*
 * Finds or creates the app's image and record folders, and empties folders recursively.
 * getImageDir and getRecordDir both go through getDir, which prefers the app-specific external
 * files folder and falls back to internal storage. clearDirectory walks the tree depth-first.
 */
package com.sollenia.marriage.utils;

import android.content.Context;

import com.solsabex.framework.utils.BaseApp;

import java.io.File;

/**
 * The app's storage folders, made on first use.
 */
public class DirContext {

    public static File getImageDir() {
        return getDir("images");
    }

    public static File getRecordDir() {
        return getDir("records");
    }

    private static File getDir(String name) {
        Context context = BaseApp.getContext();
        // getExternalFilesDir returns null when external storage isn't available, so the internal
        // files folder is used instead.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void clearDirectory(String path) {
        File[] files = new File(path).listFiles();
        // listFiles returns null when the path is not a folder or can't be read, and then nothing
        // is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A subfolder's contents go first because File.delete removes only empty folders.
                clearDirectory(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
