package com.solsabex.framework.audio.bean;

import android.text.TextUtils;

import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.security.MD5Util;

import java.io.File;
import java.io.Serializable;

/**
 * An audio clip: a remote URL (online) or a file path. A remote clip is kept in MusicDir under
 * the MD5 of its URL.
 */
public class Song implements Serializable {

    private final boolean online;
    private final String url;
    private final String localPath;

    public Song(boolean online, String url, String localPath) {
        this.online = online;
        this.url = url;
        this.localPath = localPath;
    }

    public boolean isOnline() {
        return online;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The given path, or for a remote clip without one its place in MusicDir. Never null.
     */
    public File getLocalFile() {
        if (!TextUtils.isEmpty(localPath)) {
            return new File(localPath);
        }
        return new File(MusicDir.getMusicDir(), MD5Util.md5(url));
    }

    /**
     * The file to play.
     */
    public File getFile() {
        return getLocalFile();
    }
}
