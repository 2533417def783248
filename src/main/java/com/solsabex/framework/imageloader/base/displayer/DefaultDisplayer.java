package com.solsabex.framework.imageloader.base.displayer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solsabex.framework.imageloader.base.IDisplayer;
import com.solsabex.framework.imageloader.base.LoadedFrom;

/**
 * Shows images as the background of a view; the view is also the tag. With no view, nothing is
 * shown and the size is 0.
 */
public class DefaultDisplayer implements IDisplayer {

    private final View view;

    public DefaultDisplayer(View view) {
        this.view = view;
    }

    @Override
    public int getWidth() {
        return view == null ? 0 : view.getWidth();
    }

    @Override
    public int getHeight() {
        return view == null ? 0 : view.getHeight();
    }

    @Override
    public Object getTag() {
        return view;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom from) {
        if (view != null) {
            setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
