/*
 * Extends the IM kit's input extension bar to paint its background with the app's bg_fragment
 * color. Both constructors apply it, so instances built in code and instances inflated from a
 * layout look the same.
 */
package com.sollenia.marriage.im;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenia.marriage.R;

import io.rong.imkit.RongExtension;

public class JJRongExtension extends RongExtension {

    public JJRongExtension(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.bg_fragment));
    }

    public JJRongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.bg_fragment));
    }

}
