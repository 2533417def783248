/*
 * Shows images as the content of an ImageView rather than its background by overriding both
 * display paths. The parent still gets the same view, so the size and the tag (and therefore one
 * load per ImageView) come from DefaultDisplayer.
 */
package com.solsabex.framework.imageloader.base.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;

/**
 * Shows images in an ImageView.
 */
public class ImageDisplayer extends DefaultDisplayer {

    /**
     * The same object as the parent's view, kept with the ImageView type so this class and
     * subclasses can call ImageView methods.
     */
    protected ImageView imageView;

    public ImageDisplayer(Context context, ImageView imageView) {
        super(imageView);
        this.imageView = imageView;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom from) {
        imageView.setImageBitmap(bitmap);
    }
}
