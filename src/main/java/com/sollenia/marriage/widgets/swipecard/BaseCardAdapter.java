package com.sollenia.marriage.widgets.swipecard;

import android.view.View;

/**
 * Gives SwipeCardsView its cards: each card is inflated from getLayoutId() and filled by
 * bindView.
 */
public abstract class BaseCardAdapter<T> {

    public abstract int getCount();

    public abstract int getLayoutId();

    public abstract void bindView(int position, View card);
}
