package com.solsabex.framework.imageloader.base;

import android.content.Context;

/**
 * An image loading backend. Resource ids of 0 mean no loading or failure image.
 */
public interface ILoader {

    void loadImage(Context context, String url, IDisplayer displayer, int loadingRes, int failRes,
                   ImageLoaderListener listener);
}
