package com.solsabex.framework.imageloader.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The target of an image load: its size (0 when not known yet), an identity tag (one load at a
 * time per tag), the place for the loading or failure image, and the loaded bitmap.
 */
public interface IDisplayer {

    int getWidth();

    int getHeight();

    Object getTag();

    void setImageDrawable(Drawable drawable);

    void display(Bitmap bitmap, LoadedFrom from);
}
