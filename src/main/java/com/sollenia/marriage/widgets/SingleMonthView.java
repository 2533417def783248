/*
 * Draws each day of a month grid for MultiMonthView. A day with a scheme gets a small dot near its
 * bottom, and a selected day without a scheme gets a filled circle. Each day shows its number, or
 * the "今" label for today, and a day rejected by onCalendarIntercept gets a grey diagonal stroke.
 * onPreviewHook works out the circle radius, the dot size and the selected text size from the
 * current cell size, and replaces mSchemePaint. The draw callbacks then use those values, with x
 * and y as the cell's top-left corner.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MultiMonthView;
import com.sollenia.marriage.R;

public class SingleMonthView extends MultiMonthView
{
	private Paint blurPaint = new Paint();
	private Paint interceptPaint = new Paint();
	private int interceptInset;
	
	private float schemeRadius;
	private int schemeOffset;
	
	private int selectRadius;
	
	public SingleMonthView(Context context)
	{
		super(context);
		
		blurPaint.setAntiAlias(true);
		blurPaint.setColor(mSchemePaint.getColor());
		blurPaint.setStyle(Paint.Style.STROKE);
		blurPaint.setStrokeWidth(dipToPx(context, 1));
		setLayerType(LAYER_TYPE_SOFTWARE, blurPaint);
		blurPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.SOLID));
		
		interceptPaint.setColor(0xff9f9f9f);
		interceptPaint.setAntiAlias(true);
		interceptPaint.setStrokeWidth(dipToPx(context, 2));
		interceptPaint.setFakeBoldText(true);
		// The stroke is inset 18dp from each cell edge. At 36px, a 100x80px cell at (0,0) gets a
		// line from (36,36) to (64,44).
		interceptInset = dipToPx(context, 18);
	}
	
	@Override
	protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme)
	{
		// The color is set on every draw because onPreviewHook replaces mSchemePaint with a fresh
		// default Paint.
		mSchemePaint.setColor(getResources().getColor(R.color.color_main));
		int cx = x + mItemWidth / 2;
		// A 6px schemeOffset puts the dot's centre 18px above the cell's bottom edge.
		int cy = y + mItemHeight - schemeOffset * 3;
		canvas.drawCircle(cx, cy, schemeRadius, mSchemePaint);
	}
	
	@Override
	protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected, boolean isToday)
	{
		int cx = x + mItemWidth / 2;
		int cy = y + mItemHeight / 2;
		
		// Days with a scheme get no circle here; onDrawScheme draws their dot instead.
		if(!hasScheme)
		{
			canvas.drawCircle(cx, cy, selectRadius, mSelectedPaint);
		}
		return true;
	}
	
	@Override
	protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected)
	{
		float baselineY = mTextBaseLine + y - dipToPx(getContext(), 1);
		int cx = mItemWidth / 2 + x;
		
		if(isSelected && !hasScheme)
		{
			canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
		}
		else if(hasScheme)
		{
			canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
					calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
		}
		else
		{
			canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
					calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
		}
		
		if(onCalendarIntercept(calendar))
		{
			canvas.drawLine(x + interceptInset, y + interceptInset, x + mItemWidth - interceptInset, y + mItemHeight - interceptInset, interceptPaint);
		}
	}
	
	/**
	 * dp转px
	 */
	private static int dipToPx(Context context, float dpVal)
	{
		// Rounds to the nearest pixel: 1dp at density 2.75 gives 3.25, which truncates to 3.
		return (int)(dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	@Override
	protected void onPreviewHook()
	{
		// Integer division happens before doubling, so a 100px short side gives 100/6=16, then 32,
		// not 33.
		selectRadius = Math.min(mItemWidth, mItemHeight) / 6 * 2;
		int blurRadius = Math.min(mItemWidth, mItemHeight) / 5;
		
		mSelectTextPaint.setTextSize(dipToPx(getContext(), 17));
		schemeOffset = dipToPx(getContext(), 3);
		schemeRadius = dipToPx(getContext(), 3);
		mSchemePaint = new Paint();
	}
}
