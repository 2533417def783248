/*
 * Implements ILoader on Universal Image Loader's global instance, which is initialised on first
 * use with default settings. Each call builds options for that load: the loading and failure
 * images, memory and disk caching, and a BitmapDisplayer that passes the bitmap to the IDisplayer.
 * The IDisplayer is wrapped as a UIL ImageAware so UIL can read its size and identity. The
 * listener callbacks are reduced to one onLoadComplete call, with a bitmap on success and null
 * otherwise.
 */
package com.solsabex.framework.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solsabex.framework.imageloader.base.IDisplayer;
import com.solsabex.framework.imageloader.base.ILoader;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.imageloader.base.LoadedFrom;

/**
 * ILoader on Universal Image Loader, with its memory and disk caches.
 */
public class ULImageLoader implements ILoader {

    @Override
    public void loadImage(Context context, final String url, final IDisplayer displayer, int loadingRes,
                          int failRes, final ImageLoaderListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader loader = getLoader(context);
        // failRes also serves as the image for an empty URI, so a null or empty URL shows the
        // failure image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(failRes)
                .showImageOnFail(failRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware,
                                        com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
                        // UIL's LoadedFrom values have the same names as the local enum (NETWORK,
                        // DISC_CACHE, MEMORY_CACHE), so mapping by name keeps the source.
                        displayer.display(bitmap, LoadedFrom.valueOf(loadedFrom.name()));
                    }
                })
                .build();
        // Every callback reports the url passed in, not UIL's imageUri, together with the
        // displayer's tag, so callers can match the result to their request.
        loader.displayImage(url, new DisplayerAware(displayer), options, listener == null ? null : new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadComplete(url, loadedImage, displayer.getTag());
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure and cancellation both report a null bitmap; the listener cannot tell
                // them apart.
                listener.onLoadComplete(url, null, displayer.getTag());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadComplete(url, null, displayer.getTag());
            }
        });
    }

    /**
     * Synchronized so two first loads cannot both initialise UIL. The application context keeps
     * the global loader from holding a caller's activity.
     */
    private static synchronized com.nostra13.universalimageloader.core.ImageLoader getLoader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    /**
     * An IDisplayer seen as UIL's target. Its tag is its identity, so a newer load for the same
     * view replaces an older one.
     */
    private static class DisplayerAware implements ImageAware {

        private final IDisplayer displayer;

        DisplayerAware(IDisplayer displayer) {
            this.displayer = displayer;
        }

        @Override
        public int getWidth() {
            return displayer.getWidth();
        }

        @Override
        public int getHeight() {
            return displayer.getHeight();
        }

        @Override
        public ViewScaleType getScaleType() {
            // Always CROP, whatever the displayer does with the image.
            return ViewScaleType.CROP;
        }

        @Override
        public View getWrappedView() {
            Object tag = displayer.getTag();
            // A tag that is not a View gives UIL no wrapped view.
            return tag instanceof View ? (View) tag : null;
        }

        @Override
        public boolean isCollected() {
            // Never reported as collected, so UIL does not skip a display because the target seems
            // gone.
            return false;
        }

        @Override
        public int getId() {
            Object tag = displayer.getTag();
            // Two displayers over the same view share an id, so a newer load for that view
            // replaces the older one in UIL. Without a tag, each displayer has its own id.
            return tag == null ? displayer.hashCode() : tag.hashCode();
        }

        @Override
        public boolean setImageDrawable(Drawable drawable) {
            displayer.setImageDrawable(drawable);
            // Returning true tells UIL the image was set.
            return true;
        }

        @Override
        public boolean setImageBitmap(Bitmap bitmap) {
            // UIL passes no source through this path, so MEMORY_CACHE is reported.
            displayer.display(bitmap, LoadedFrom.MEMORY_CACHE);
            return true;
        }
    }
}
