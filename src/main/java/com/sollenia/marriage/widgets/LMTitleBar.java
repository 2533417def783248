/*
 * Builds the app's title bar by inflating a layout into this TitleBar subclass and offering
 * setters for the back arrow, title, background and an optional right-side text or image. The back
 * arrow finishes the fragment from getBaseUIFragment(), so that fragment must be attached before
 * the arrow is tapped, as LMViewBuilder does right after construction.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;

public class LMTitleBar extends TitleBar {

    private ImageView backImage;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightImage;
    private View rootView;

    public LMTitleBar(Context context) {
        super(context);
        // The layout is inflated into this view itself, so the findViewById lookups below only
        // work after this call.
        View.inflate(context, R.layout.layout_titlebar, this);
        backImage = (ImageView)findViewById(R.id.back);
        titleText = (TextView)findViewById(R.id.title);
        rightText = (TextView)findViewById(R.id.right_txt);
        rightImage = (ImageView)findViewById(R.id.iv_right);
        rootView = findViewById(R.id.rl_root);
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseUIFragment().finish();
            }
        });
    }

    public ImageView getBackImage() {
        return backImage;
    }

    @Override
    public int getTitleBarHeight() {
        // A fixed 45 dp, converted to pixels for the screen density.
        return UIUtils.dip2px(45.0f);
    }

    public void setBackGround(int colorID) {
        rootView.setBackgroundResource(colorID);
    }

    public void setBackVisbile(boolean show){
        // INVISIBLE rather than GONE keeps the arrow's space in the layout.
        backImage.setVisibility(show?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void setTitle(final String title) {
        super.setTitle(title);

        if (titleText != null) {
            // Posting to the UI thread lets callers set the title from any thread.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    setTitleVisible(true);
                    titleText.setText(title);
                }
            });
        }
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        // A null or empty text hides the label with GONE; its earlier listener stays attached.
        if (!TextUtils.isEmpty(text)) {
            rightText.setVisibility(VISIBLE);
            rightText.setText(text);
            rightText.setOnClickListener(listener);
        } else {
            rightText.setVisibility(GONE);
        }
    }

    public void setRightImage(int drawable, View.OnClickListener listener) {
        // A resource id of 0 means no image, so the view is hidden instead of loaded.
        if (drawable != 0) {
            rightImage.setVisibility(VISIBLE);
            rightImage.setImageResource(drawable);
            rightImage.setOnClickListener(listener);
        } else {
            rightImage.setVisibility(GONE);
        }
    }

}
