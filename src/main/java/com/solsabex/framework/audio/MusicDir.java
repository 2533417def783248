/*
 * Returns the music subdirectory of the framework's configured cache directory, resolved by
 * BaseFileUtils.getDir.
 */
package com.solsabex.framework.audio;

import android.os.Environment;

import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.utils.BaseFileUtils;

import java.io.File;

public class MusicDir {
    
    public static File getMusicDir() {
        return BaseFileUtils.getDir(FrameworkConfig.getInstance().
                getCacheDir(),Environment.DIRECTORY_MUSIC);
    }
    
}
