/*
 * Node that draws a single line of text, with an optional background, inside its bounds. The text
 * is placed at one of the CAlign positions. If the node has no size of its own, it takes its width
 * and height from the measured text. Pressing it switches the paint to a pressed color and
 * releasing it restores the normal color. setText, draw and getWidth lock the same monitor, so the
 * text cannot be replaced while a draw is running.
 */
package com.solsabex.framework.animation.nodes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.solsabex.framework.animation.sprite.CNode;

/**
 * display a text.
 */
public class CTextNode extends CNode {

    private String text;
    private Paint paint;
    private Drawable background;

    // button states
    private int pressedColor;
    private int normalColor;

    // component behavior properties
    private CAlign align;

    private int getTextHeight() {
        if (paint != null) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The distance between the font's top and bottom extents, which covers ascenders and
            // descenders, is used as the height of a line.
            return (int) (fontMetrics.bottom - fontMetrics.top);
        } else {
            return 0;
        }

    }

    private int getTextWidth() {
        if (paint == null || TextUtils.isEmpty(text)) {
            return 0;
        }

        return (int) paint.measureText(text);
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        super.draw(canvas);

        if (TextUtils.isEmpty(text) || paint == null) {
            return;
        }

        // The background fills the node's full bounds. When the node has no size of its own, those
        // bounds are the text size.
        if (background != null) {
            int l = getPosition().x;
            int t = getPosition().y;
            background.setBounds(l, t, l + getWidth(), t + getHeight());
            background.draw(canvas);
        }

        // draw text
        int sourceLeft = 0;
        int sourceY = 0;

        // The coordinates passed to drawText are the left edge and the baseline, so each case
        // computes a baseline, not a top.
        switch (align) {
            case TOP_CENTER:
                sourceLeft = getPosition().x + (getWidth() - getTextWidth()) / 2;
                // Placing the baseline one line-height below the top keeps the whole line inside
                // the top edge.
                sourceY = getPosition().y + getTextHeight();
                break;
            case TOP_LEFT:
                sourceLeft = getPosition().x;
                sourceY = getPosition().y + getTextHeight();
                break;
            case TOP_RIGHT:
                sourceLeft = getPosition().x + getWidth() - getTextWidth();
                sourceY = getPosition().y + getTextHeight();
                break;
            case CENTER_CENTER:
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                sourceLeft = getPosition().x + (getWidth() - getTextWidth()) / 2;
                // fontMetrics.top is negative, so subtracting it lowers the baseline. E.g. height
                // 100, top -30 and bottom 8 give a baseline 61 below the node's top, which centers
                // the glyph box.
                sourceY = (int) (getPosition().y + (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2);
                break;
            case CENTER_LEFT:
                Paint.FontMetrics f2 = paint.getFontMetrics();
                sourceLeft = getPosition().x;
                sourceY = (int) (getPosition().y + (getHeight() - f2.bottom - f2.top) / 2);
                break;
            case CENTER_RIGHT:
                Paint.FontMetrics f3 = paint.getFontMetrics();
                sourceLeft = getPosition().x + getWidth() - getTextWidth();
                sourceY = (int) (getPosition().y + (getHeight() - f3.bottom - f3.top) / 2);
                break;
            case BOTTOM_CENTER:
                sourceLeft = getPosition().x + (getWidth() - getTextWidth()) / 2;
                // For the bottom cases the baseline sits on the bottom edge, so descenders extend
                // below the node.
                sourceY = getPosition().y + getHeight();
                break;
            case BOTTOM_LEFT:
                sourceLeft = getPosition().x;
                sourceY = getPosition().y + getHeight();
                break;
            case BOTTOM_RIGHT:
                sourceLeft = getPosition().x + getWidth() - getTextWidth();
                sourceY = getPosition().y + getHeight();
                break;
            default:
                sourceLeft = getPosition().x + (getWidth() - getTextWidth()) / 2;
                // This centers the baseline and not the glyph box, so it differs from
                // CENTER_CENTER.
                sourceY = getPosition().y + (getHeight() + getTextHeight()) / 2;
                break;
        }
        canvas.drawText(text, sourceLeft, sourceY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public int getHeight() {
        int h = super.getHeight();
        // A height that is not positive means no explicit size, and the text's own height is used
        // instead.
        if (h <= 0) {
            h = getTextHeight();
        }
        return h;
    }

    @Override
    public synchronized int getWidth() {
        int w = super.getWidth();
        // With no explicit width, the node is as wide as the measured text, which is 0 for empty
        // text.
        if (w <= 0) {
            w = getTextWidth();
        }
        return w;
    }

    @Override
    protected void onPress() {
        super.onPress();

        if (pressedColor != -1) {
            paint.setColor(pressedColor);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // Release always restores normalColor, even when the press did not change the color.
        paint.setColor(normalColor);
    }

    public synchronized void setText(String text) {
        this.text = text;
    }

}
