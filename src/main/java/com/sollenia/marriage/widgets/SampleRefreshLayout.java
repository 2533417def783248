/*
 * Lets SwipeRefreshLayout's pull-to-refresh coexist with horizontally scrolling children. It
 * records where each gesture starts; once the finger moves sideways more than the touch slop and
 * farther than vertically, it stops intercepting for the rest of that gesture, so the child keeps
 * getting the events.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SampleRefreshLayout extends SwipeRefreshLayout {

    /**
     * Set once a gesture is judged horizontal; cleared on down, up and cancel.
     */
    private boolean isDragging;
    private float downX;
    private float downY;
    private final int touchSlop;

    public SampleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Returning false leaves the events with the child instead of starting a pull.
                    return false;
                }
                final float y = ev.getY();
                final float x = ev.getX();
                final float yDiff = Math.abs(y - downY);
                final float xDiff = Math.abs(x - downX);
                if (xDiff > touchSlop && xDiff > yDiff) {
                    isDragging = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
