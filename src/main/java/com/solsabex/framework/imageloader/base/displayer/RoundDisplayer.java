/*
 * Overrides only the bitmap path to draw the loaded image circular. The loading and failure
 * drawables still go through ImageDisplayer unchanged.
 */
package com.solsabex.framework.imageloader.base.displayer;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;

/**
 * Shows images in an ImageView as a circle (avatars).
 */
public class RoundDisplayer extends ImageDisplayer {

    public RoundDisplayer(ImageView imageView) {
        // The context comes from the view itself, so callers pass only the ImageView.
        super(imageView.getContext(), imageView);
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom from) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        // Circular mode sets the corner radius to half the smaller side, for example 100 for a
        // 200x300 bitmap.
        drawable.setCircular(true);
        imageView.setImageDrawable(drawable);
    }
}
