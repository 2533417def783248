/*
 * Image button that the user can drag around inside its parent and that slides to the right edge
 * after a drag. onTouchEvent moves the view by raw screen deltas and clamps it to the parent size
 * captured on ACTION_DOWN. It sets dragging once a move exceeds 2 px, and animateToEdge runs on
 * release. While dragging is set, events are consumed, so the normal click does not fire.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class DragFloatActionButton extends AppCompatImageView {
    private int parentHeight;
    private int parentWidth;
    private boolean dragging;
    private ViewGroup parentView;
    /**
     * Last raw (screen) coordinates; raw values are used because the view's own coordinates shift
     * as it moves.
     */
    private int lastRawX;
    private int lastRawY;

    public DragFloatActionButton(Context context) {
        super(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Animates x by the distance to the right edge. Example: parent 1080, width 120 and x 300 give
     * xBy(660), ending at 960.
     */
    private void animateToEdge(int x) {
        animate().setInterpolator(new DecelerateInterpolator())
                 .setDuration(500)
                 .xBy(parentWidth - getWidth() - getX())
                 .start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        int eventaction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                setAlpha((float) 0.9);
                setPressed(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = rawX;
                lastRawY = rawY;
                // Parent size is sampled only here, so a parent resize during a drag is not seen
                // until the next touch.
                if (getParent() != null) {
                    parentView = (ViewGroup) getParent();
                    parentHeight = parentView.getHeight();
                    parentWidth = parentView.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                setAlpha((float) 0.9);
                int dx = rawX - lastRawX;
                int dy = rawY - lastRawY;

                // Example: dx 3 and dy 4 give 5 and start a drag; dx 1 and dy 1 give 1 after
                // truncation, yet the view still moves by that amount.
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                if (distance > 2 && !dragging) { //本次滑动判定为拖拽
                    dragging = true;
                }
                float newX = getX() + dx;
                float newY = getY() + dy;
                // Keeps x within 0..parentWidth - width and y within 0..parentHeight - height.
                if (newX < 0) {
                    newX = 0;
                } else if (newX > parentWidth - getWidth()) {
                    newX = parentWidth - getWidth();
                }

                if (newY < 0) {
                    newY = 0;
                } else if (newY + getHeight() > parentHeight) {
                    newY = parentHeight - getHeight();
                }
                setX(newX);
                setY(newY);
                lastRawX = rawX;
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) { //本次滑动判定为拖拽
                    //回弹到边界
                    setPressed(false);
                    animateToEdge(rawX);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        // A drag consumes the whole gesture; otherwise the base class handles press and click.
        if (dragging || super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }
}
