/*
 * Draws a progress ring: a full background circle with an arc over it that starts at the top and
 * grows clockwise by 3.6 degrees per progress unit, so 100 closes the ring. Paints are built once
 * in initPaints. The square bounds are recomputed from the current size on every onDraw, and each
 * setter calls invalidate to trigger a redraw.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sollenia.marriage.R;

public class CircleProgressBar extends View {
    private RectF arcRect;
    private Paint bgPaint;
    /**
     * Holds pixels per dp, read in initPaints; the default stroke width and the padding scale with
     * it.
     */
    private float density = 1;
    private Paint progressPaint;
    private int progress = 0;
    private Paint textPaint;

    public CircleProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        density = getResources().getDisplayMetrics().density;
        arcRect = new RectF();

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(density * 1);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStrokeJoin(Paint.Join.ROUND);
        bgPaint.setColor(0x669bacc1);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(density * 1);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.color_9bacc1));

        //文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xff3dcab1);
        textPaint.setTextSize(density * 18);
    }

    /**
     * Fits a square of the smaller side, centred in the view and inset by the background stroke
     * plus 4 dp. Example: width 200, height 100 and density 2 give stroke 2, gap 10 and size 100,
     * so the rect is (60, 10, 140, 90). The centring offset uses integer division, so an odd
     * difference is rounded down.
     */
    private void updateArcRect() {
        int size = getWidth();
        float bgWidth = bgPaint.getStrokeWidth();
        if (getHeight() < size) {
            size = getHeight();
        }
        float gap = bgWidth + density * 4;
        arcRect.set(gap + (getWidth() - size) / 2, gap + (getHeight() - size) / 2,
                size + (getWidth() - size) / 2 - gap, size + (getHeight() - size) / 2 - gap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateArcRect();
        drawArcs(canvas);

    }

    private void drawArcs(Canvas canvas) {
        canvas.drawArc(arcRect, 0, 360, false, bgPaint);
        // Progress is not clamped: 25 sweeps 90 degrees from 12 to 3 o'clock, and 100 or more
        // draws a complete ring.
        canvas.drawArc(arcRect, -90, 3.6F * progress, false, progressPaint);
    }

    /**
     * 设置背景的颜色
     */
    public void setLineColor(int color) {
        // Has the same effect as setProgressBgColor: both recolour the background ring.
        bgPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 设置进度条背景的颜色
     */
    public void setProgressBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置进度的颜色
     */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置圆环的宽度
     */
    public void setProgressWidth(int width) {
        // The width is in pixels, not dp, and applies to both rings; the inset in updateArcRect
        // grows with it.
        bgPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * 设置圆环的宽度
     */
    public void setStrokeWidth(int width) {
        // Changes only the background ring; the progress arc keeps its width.
        bgPaint.setStrokeWidth(width);
        invalidate();
    }
}
