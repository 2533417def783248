// Stand-in for CalendarView's BaseView (not served): the paints, cell sizes and touch handling that
// the month and week views share; subclasses draw each day through their onDraw* hooks.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    protected Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    CalendarView owner;
    final List<Calendar> days = new ArrayList<Calendar>();
    private float downX;
    private float downY;

    public BaseView(Context context) {
        super(context);
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint, mSchemeTextPaint, mSelectTextPaint}) {
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(14 * sp);
        }
        mCurMonthTextPaint.setColor(0xff333333);
        mOtherMonthTextPaint.setColor(0xffcccccc);
        mCurDayTextPaint.setColor(0xffe53935);
        mSchemeTextPaint.setColor(0xff333333);
        mSelectTextPaint.setColor(0xffffffff);
        mSchemePaint.setColor(0xffff7043);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xff42a5f5);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mItemHeight = (int) (52 * context.getResources().getDisplayMetrics().density);
    }

    /** Called once the cell sizes are known, before drawing. */
    protected void onPreviewHook() {
    }

    /** Whether the day can't be chosen: it lies outside the calendar's range. */
    protected boolean onCalendarIntercept(Calendar calendar) {
        return owner != null && owner.isOutOfRange(calendar);
    }

    abstract int rows();

    abstract void drawDay(Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * rows(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2;
        onPreviewHook();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (owner == null || mItemWidth == 0) {
            return;
        }
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            drawDay(canvas, day, (i % 7) * mItemWidth, (i / 7) * mItemHeight,
                    owner.hasScheme(day), owner.isSelected(day));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mItemWidth > 0
                && Math.abs(event.getX() - downX) < mItemWidth / 2f && Math.abs(event.getY() - downY) < mItemHeight / 2f) {
            int col = Math.min(6, (int) (event.getX() / mItemWidth));
            int index = (int) (event.getY() / mItemHeight) * 7 + col;
            if (owner != null && index >= 0 && index < days.size()) {
                owner.onDayClick(days.get(index));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
