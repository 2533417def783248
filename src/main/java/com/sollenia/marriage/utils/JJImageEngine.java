/*
 * Adapts the Matisse picker's image loading to the shared ImageFetcher: thumbnails and full images
 * are both shown from the Uri's string form, ignoring the requested sizes and placeholder, while
 * the two GIF methods leave the view untouched.
 */
package com.sollenia.marriage.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.solsabex.framework.utils.ImageFetcher;
import com.zhihu.matisse.engine.ImageEngine;

public class JJImageEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        ImageFetcher.getInstance().display(uri.toString(), imageView, 0);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        ImageFetcher.getInstance().display(uri.toString(), imageView, 0);
    }

    /**
     * GIFs get no image loaded into the view.
     */
    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
    }

}
