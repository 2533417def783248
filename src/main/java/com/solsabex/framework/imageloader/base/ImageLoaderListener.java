package com.solsabex.framework.imageloader.base;

import android.graphics.Bitmap;

/**
 * Told when a load ends; the bitmap is null when it failed or was cancelled.
 */
public interface ImageLoaderListener {

    void onLoadComplete(String url, Bitmap bitmap, Object tag);
}
