package com.solsabex.framework.utils;

import com.solsabex.framework.imageloader.base.ImageSize;
import com.solsabex.framework.imageloader.base.displayer.DefaultDisplayer;

/**
 * 按指定尺寸和标签显示图片的Displayer
 */
class ImageFetcher$1 extends DefaultDisplayer {
    /**
     * When imageSize is null, width and height fall back to DefaultDisplayer's values.
     */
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
        // Returns the tag as assigned, which may be null.
        return tag;
    }

    @Override
    public int getWidth() {
        if (imageSize != null) {
            return imageSize.getWidth();
        }
        return super.getWidth();
    }

    protected ImageFetcher$1() {
        super(null);
    }
}
