/*
 * Draws a number as a row of digit bitmaps and counts it up from zero toward value as the node's
 * elapsed time grows. update fills digits, one entry per character of value, and draw lays the
 * matching bitmaps out left to right from the node's position. Sizes assume every digit bitmap is
 * as large as the one stored under key 0.
 */
package com.solsabex.framework.animation.nodes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.SparseArray;

import com.solsabex.framework.animation.sprite.CNode;

/**
 * image based score node. the score is displayed as images.
 */
public class CScoreNode extends CNode {

    /**
     * Keyed by digit value, so key 0 holds the bitmap for the digit 0.
     */
    private SparseArray<Bitmap> bitmaps;
    private Paint paint;

    /**
     * Its length must equal the number of characters in value, otherwise update leaves the digits
     * unchanged.
     */
    private int[] digits;
    private Matrix matrix;

    // cal properties
    private int maxValue;
    /**
     * maxValue is the elapsed time at which the full value is shown.
     */
    private int value;

    private void clearDigits() {
        for (int i = 0; i < digits.length; i++) {
            digits[i] = 0;
        }
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        if (bitmaps != null && digits != null) {

            // draw digits
            int l = 0;
            int t = 0;
            Point start = getPosition();
            if (start != null) {
                l = start.x;
                t = start.y;
            }
            for (int i = 0; i < digits.length; i++) {
                // A digit whose value is at least bitmaps.size() is skipped without taking up any
                // width.
                if (digits[i] < bitmaps.size()) {
                    Bitmap bitmap = bitmaps.get(digits[i]);
                    matrix.reset();
                    matrix.postTranslate(l, t);
                    canvas.drawBitmap(bitmap, matrix, paint);
                    // Each digit moves the next one right by its own bitmap width.
                    l += bitmap.getWidth();
                }
            }
        }
    }

    @Override
    public int getHeight() {
        if (bitmaps != null) {
            // The key-0 digit sets the height, and it must be present once bitmaps is set.
            return bitmaps.get(0).getHeight();
        } else {
            return super.getHeight();
        }
    }

    @Override
    public int getWidth() {
        try {
            if (bitmaps != null) {
                // Any exception, such as a missing key-0 bitmap, falls back to the base width.
                return bitmaps.get(0).getWidth() * digits.length;
            }
        } catch (Exception e) {
        }
        return super.getWidth();
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // A non-positive maxValue turns the count-up off and also prevents dividing by zero.
        if (maxValue <= 0) {
            return;
        }

        float percent = getElapsedTime() / maxValue;

        percent = percent > 1 ? 1 : percent;

        char[] cs = String.valueOf(value).toCharArray();

        if (cs.length != digits.length) {
            return;
        }

        clearDigits();

        for (int i = 0; i < cs.length; i++) {
            digits[i] = (cs[i] - '0');
            // Each digit is scaled separately and truncated, e.g. value 58 at percent 0.5 shows 2
            // and 4.
            digits[i] = (int) (percent * digits[i]);
        }

    }

}
