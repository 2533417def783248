/*
 * Lazily created singleton that routes image display requests to ImageLoader. Every display
 * overload ends in the four-argument form, which loads with the application context from BaseApp.
 * The ImageView overload wraps the view in an ImageDisplayer first, and no overload but the
 * four-argument one passes a listener. SizedDisplayer overrides the reported width, height and tag
 * when these are given.
 */
package com.solsabex.framework.utils;

import android.widget.ImageView;

import com.solsabex.framework.imageloader.ImageLoader;
import com.solsabex.framework.imageloader.base.IDisplayer;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.imageloader.base.ImageSize;
import com.solsabex.framework.imageloader.base.displayer.DefaultDisplayer;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;

/**
 * 根据图片地址获取图片的工具类，采用单例模式
 */
public class ImageFetcher {

    private static ImageFetcher instance;

    private ImageFetcher() {
    }

    /**
     * The null check is not synchronized, so this should be called from one thread, normally the
     * main thread.
     */
    public static ImageFetcher getInstance() {
        if (instance == null) {
            instance = new ImageFetcher();
        }
        return instance;
    }

    /**
     * 获取图片，并放入到imageview 中
     *
     * @param url  图片url
     * @param view 显示图片的ImageView
     */
    public void display(String url, ImageView view, final int radius) {
        ImageDisplayer displayer = new ImageDisplayer(view.getContext(), view);
        display(url, displayer, radius, null);
    }

    /**
     * 获取图片，并放入到imageview 中
     *
     * @param url       图片url
     * @param displayer 将图片放入实现了{@link IDisplayer}接口的View 中
     */
    public void display(String url, final IDisplayer displayer,
                        final int radius) {
        display(url, displayer, radius, null);
    }

    /**
     * 获取图片，并放入到imageview 中
     *
     * @param url       图片url
     * @param displayer 将图片放入实现了{@link IDisplayer}接口的View 中
     * @param listener  图片请求状态监听器
     */
    public void display(String url, final IDisplayer displayer, final int radius, ImageLoaderListener listener) {
        // The same radius value fills both of the two int parameters of loadImage.
        ImageLoader.getInstance().loadImage(BaseApp.getContext(), url,
                displayer, radius, radius, listener);
    }

    /**
     * 按指定尺寸和标签显示图片的Displayer
     */
    static class SizedDisplayer extends DefaultDisplayer {
        ImageSize imageSize;
        Object tag;

        @Override
        public int getHeight() {
            if (imageSize != null) {
                return imageSize.getHeight();
            }
            return super.getHeight();
        }

        @Override
        public Object getTag() {
            return tag;
        }

        @Override
        public int getWidth() {
            if (imageSize != null) {
                return imageSize.getWidth();
            }
            return super.getWidth();
        }

        protected SizedDisplayer() {
            super(null);
        }
    }
}
