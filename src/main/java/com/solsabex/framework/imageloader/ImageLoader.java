/*
 * A singleton front for image loading that looks up FrameworkConfig's ILoader on every call
 * instead of keeping it, then forwards the arguments unchanged.
 */
package com.solsabex.framework.imageloader;

import android.content.Context;

import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.imageloader.base.IDisplayer;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;

/**
 * Loads images asynchronously through FrameworkConfig's ILoader: the loading image is shown at
 * once, then the loaded bitmap or the failure image.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private ImageLoader() {
    }

    /**
     * Created on first use. Synchronization keeps concurrent first calls from creating two
     * instances.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(Context context, String url, IDisplayer displayer, int loadingRes, int failRes,
                          ImageLoaderListener listener) {
        FrameworkConfig.getInstance().getImageLoader().loadImage(context, url, displayer, loadingRes, failRes, listener);
    }

    /**
     * Behaves exactly like loadImage; both names reach the same backend call.
     */
    public void displayImage(Context context, String url, IDisplayer displayer, int loadingRes, int failRes,
                             ImageLoaderListener listener) {
        loadImage(context, url, displayer, loadingRes, failRes, listener);
    }
}
