/*
 * Custom view that fills a rectangle with a horizontal two-colour gradient and closes its lower
 * edge with a downward-curving quadratic arc, giving a banner with a rounded bottom. onMeasure
 * stores exact sizes into the width and height fields. onDraw uses those fields for the shapes,
 * while the gradient spans getWidth().
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

public class ArcView extends View {
    private int width;
    private int height;

    /**
     * Height in pixels of the band below the rectangle that is reserved for the curve; with the
     * default 70 dp, the curve dips only 35 dp into it (see onDraw).
     */
    private int arcHeight = UIUtils.dip2px(70);
    private int arcColor = Color.parseColor("#FF9800");
    private Paint paint = new Paint();

    public ArcView(Context context) {
        this(context, null);
        arcHeight = UIUtils.dip2px(70);
        arcColor = Color.parseColor("#FF9800");
        paint = new Paint();
    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        arcHeight = UIUtils.dip2px(70);
        arcColor = Color.parseColor("#FF9800");
        paint = new Paint();
    }

    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(arcColor);
        Shader linearGradient = new LinearGradient(0, 0, getWidth(), 0,
                new int[] { Color.parseColor("#FF9800"), Color.parseColor("#FFD55E") }, null,
                Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        Rect rect = new Rect(0, 0, width, height - arcHeight);
        canvas.drawRect(rect, paint);

        Path path = new Path();
        path.moveTo(0, height - arcHeight);
        // The curve runs from the rectangle's lower-left corner to its lower-right corner, with
        // its control point at the bottom centre, and its lowest point lies halfway to that
        // control point: height 300 and arcHeight 70 put the rectangle's bottom at 230 and the
        // curve's bottom at 265. Filling the path closes it with a straight line back to the
        // start.
        path.quadTo(width / 2, height, width, height - arcHeight);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // Only EXACTLY specs update the fields; under AT_MOST or UNSPECIFIED a field keeps its
        // previous value, which is zero before any exact measure, and setMeasuredDimension reports
        // that value.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        }
        setMeasuredDimension(width, height);
    }
}
