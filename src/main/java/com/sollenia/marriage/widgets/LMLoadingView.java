/*
 * Loading overlay that plays an animated GIF with an optional hint. showLoading posts to the UI
 * thread, creates the GIF once, starts it and hides the fragment's empty view. onVisibilityChanged
 * stops and rewinds the GIF when the view becomes GONE, so the next showing starts from the first
 * frame.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.widget.CommonLoadingView;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LMLoadingView extends CommonLoadingView {
    private TextView hintText;
    private GifImageView progressView;
    private GifDrawable gifDrawable;

    public LMLoadingView(Context context) {
        super(context);
        inflate(getContext(), R.layout.layout_loading, this);
        hintText = (TextView) findViewById(R.id.loading_hint);
        progressView = (GifImageView) findViewById(R.id.progress);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only GONE stops the animation, not INVISIBLE; the callback also fires when an ancestor's
        // visibility changes.
        if (visibility == View.GONE) {
            if (gifDrawable != null) {
                gifDrawable.stop();
                gifDrawable.reset();
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void setTopMargin(int margin) {
        super.setTopMargin(margin);
    }

    @Override
    public void showLoading(final String text) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // A view already on screen is left alone, so overlapping calls neither restart the
                // GIF nor change the hint.
                if (!LMLoadingView.this.isShown()) {
                    // An empty text keeps the previous hint.
                    if (hintText != null && !TextUtils.isEmpty(text)) {
                        hintText.setText(text);
                    }


                    try {
                        if (gifDrawable == null) {
                            gifDrawable = new GifDrawable(getResources(), R.drawable.bg_loading);
                            progressView.setImageDrawable(gifDrawable);
                        }
                        gifDrawable.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setVisibility(View.VISIBLE);
                    getBaseUIFragment().getEmptyView().setVisibility(View.GONE);
                }
            }
        });
    }


}
