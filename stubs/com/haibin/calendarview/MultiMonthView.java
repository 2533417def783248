// Stand-in for CalendarView's MultiMonthView (not served): a month grid with multi-selection, drawn
// cell by cell through the subclass's onDraw* hooks.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MultiMonthView extends BaseView {

    public MultiMonthView(Context context) {
        super(context);
    }

    /** Draws the selection of a day; true lets the scheme be drawn over it as well. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y,
                                              boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    int rows() {
        return Math.max(1, days.size() / 7);
    }

    @Override
    void drawDay(Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean isSelected) {
        boolean drawScheme = true;
        if (isSelected) {
            int i = days.indexOf(day);
            boolean pre = i > 0 && owner.isSelected(days.get(i - 1));
            boolean next = i < days.size() - 1 && owner.isSelected(days.get(i + 1));
            drawScheme = onDrawSelected(canvas, day, x, y, hasScheme, pre, next);
        }
        if (hasScheme && drawScheme) {
            onDrawScheme(canvas, day, x, y, isSelected);
        }
        onDrawText(canvas, day, x, y, hasScheme, isSelected);
    }
}
