/*
 * Draws the single-row week strip for WeekView. A selected day gets a filled circle with a blurred
 * ring, and its number is replaced by "今" or "选". Other days show their number, or "今" for today,
 * in a paint chosen by scheme and month. Days rejected by onCalendarIntercept get a grey diagonal
 * stroke. onPreviewHook sets both circle radii and the selected text size from the cell size
 * before the draw callbacks use them, and vertical positions carry no row offset.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class SingleWeekView extends WeekView
{
	private Paint blurPaint = new Paint();
	private Paint interceptPaint = new Paint();
	private int interceptInset;
	
	private int selectRadius;
	private int blurRadius;
	
	public SingleWeekView(Context context)
	{
		super(context);
		
		blurPaint.setAntiAlias(true);
		// The ring copies the scheme color as it is at construction, so later changes to
		// mSchemePaint's color do not reach it.
		blurPaint.setColor(mSchemePaint.getColor());
		blurPaint.setStyle(Paint.Style.STROKE);
		blurPaint.setStrokeWidth(dipToPx(context, 1));
		setLayerType(LAYER_TYPE_SOFTWARE, blurPaint);
		blurPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.SOLID));
		
		interceptPaint.setColor(0xff9f9f9f);
		interceptPaint.setAntiAlias(true);
		interceptPaint.setStrokeWidth(dipToPx(context, 2));
		interceptPaint.setFakeBoldText(true);
		interceptInset = dipToPx(context, 18);
	}
	
	/**
	 * Scheme days get no marker; only their text paint differs in onDrawText.
	 */
	@Override
	protected void onDrawScheme(Canvas canvas, Calendar calendar, int x)
	{
	}
	
	@Override
	protected void onPreviewHook()
	{
		selectRadius = Math.min(mItemWidth, mItemHeight) / 6 * 2;
		// A 100px short side gives 100/5*2 = 40, larger than selectRadius 32, so the blurred ring
		// lies outside the filled circle.
		blurRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
		
		mSelectTextPaint.setTextSize(dipToPx(getContext(), 15));
	}
	
	@Override
	protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme)
	{
		int cx = x + mItemWidth / 2;
		int cy = mItemHeight / 2;
		
		canvas.drawCircle(cx, cy, selectRadius, mSelectedPaint);
		canvas.drawCircle(cx, cy, blurRadius, blurPaint);
		
		return true;
	}
	
	@Override
	protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected)
	{
		float baselineY = mTextBaseLine - dipToPx(getContext(), 1);
		int cx = x + mItemWidth / 2;
		
		if(isSelected)
		{
			canvas.drawText(calendar.isCurrentDay() ? "今" : "选", cx, baselineY, mSelectTextPaint);
		}
		else if(hasScheme)
		{
			canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
					calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
		}
		else
		{
			canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
					calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
		}
		
		if(onCalendarIntercept(calendar))
		{
			canvas.drawLine(x + interceptInset, interceptInset, x + mItemWidth - interceptInset, mItemHeight - interceptInset, interceptPaint);
		}
	}
	
	/**
	 * dp转px
	 */
	private static int dipToPx(Context context, float dpVal)
	{
		return (int)(dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
