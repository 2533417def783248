package com.sollenia.marriage.widgets.banner;

public interface OnBannerListener {

    /**
     * @param position index into the list given to BannerView.setImages
     */
    void onBannerClick(int position);
}
