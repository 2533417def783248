/*
 * RelativeLayout subclass with no added behaviour. It has only the attribute-taking constructors
 * used when inflating from XML, so it cannot be built from a Context alone.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ArticalTab extends RelativeLayout {

    public ArticalTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticalTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
