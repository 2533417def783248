// Stand-in for CalendarView's CalendarView (not served): shows one month at a time in the month view
// class that the layout names (app:month_view; app:week_view for the week row), with a range,
// marked ("scheme") days, month paging and single or capped multi-selection.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {
    private final Calendar today = new Calendar();
    private final Calendar minDate = day(1971, 1, 1);
    private final Calendar maxDate = day(2055, 12, 31);
    private int shownYear;
    private int shownMonth;
    private final Map<String, Calendar> schemes = new HashMap<String, Calendar>();
    private final List<Calendar> selected = new ArrayList<Calendar>();
    private boolean multiMode;
    private int maxMultiSelectSize = Integer.MAX_VALUE;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarMultiSelectListener multiSelectListener;
    private final BaseView monthView;
    private final BaseView weekView;

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarMultiSelectListener {
        void onCalendarMultiSelectOutOfRange(Calendar calendar);

        void onMultiSelectOutOfSize(Calendar calendar, int maxSize);

        void onCalendarMultiSelect(Calendar calendar, int curSize, int maxSize);
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today.setYear(now.get(java.util.Calendar.YEAR));
        today.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        today.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        BaseView month = create(context, attribute(attrs, "month_view"));
        monthView = month != null ? month : new PlainMonthView(context);
        weekView = create(context, attribute(attrs, "week_view"));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        monthView.owner = this;
        column.addView(monthView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (weekView != null) {
            // As in the library, the week row shows only when a collapsing parent asks for it.
            weekView.owner = this;
            weekView.setVisibility(View.GONE);
            column.addView(weekView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refresh();
    }

    private static String attribute(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    private static BaseView create(Context context, String className) {
        if (className == null || className.length() == 0) {
            return null;
        }
        try {
            return (BaseView) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create calendar view " + className, e);
        }
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    private static int monthIndex(int year, int month) {
        return year * 12 + month - 1;
    }

    /** Lays out the shown month from its first Sunday, six weeks, and the week holding today or the 1st. */
    private void refresh() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        monthView.days.clear();
        for (int i = 0; i < 42; i++) {
            Calendar d = day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
            d.setCurrentMonth(d.getYear() == shownYear && d.getMonth() == shownMonth);
            d.setCurrentDay(d.equals(today));
            monthView.days.add(d);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        if (weekView != null) {
            int index = monthView.days.indexOf(today);
            if (index < 0) {
                index = monthView.days.indexOf(day(shownYear, shownMonth, 1));
            }
            weekView.days.clear();
            weekView.days.addAll(monthView.days.subList(index / 7 * 7, index / 7 * 7 + 7));
            weekView.invalidate();
        }
        monthView.invalidate();
    }

    boolean isOutOfRange(Calendar calendar) {
        return calendar.compareTo(minDate) < 0 || calendar.compareTo(maxDate) > 0;
    }

    boolean hasScheme(Calendar calendar) {
        return schemes.containsKey(calendar.toString());
    }

    boolean isSelected(Calendar calendar) {
        return selected.contains(calendar);
    }

    void onDayClick(Calendar calendar) {
        if (!calendar.isCurrentMonth()) {
            return;
        }
        if (isOutOfRange(calendar)) {
            if (multiMode && multiSelectListener != null) {
                multiSelectListener.onCalendarMultiSelectOutOfRange(calendar);
            }
            return;
        }
        if (!multiMode) {
            selected.clear();
            selected.add(calendar);
        } else if (selected.contains(calendar)) {
            selected.remove(calendar);
            if (multiSelectListener != null) {
                multiSelectListener.onCalendarMultiSelect(calendar, selected.size(), maxMultiSelectSize);
            }
        } else if (selected.size() >= maxMultiSelectSize) {
            if (multiSelectListener != null) {
                multiSelectListener.onMultiSelectOutOfSize(calendar, maxMultiSelectSize);
            }
        } else {
            selected.add(calendar);
            if (multiSelectListener != null) {
                multiSelectListener.onCalendarMultiSelect(calendar, selected.size(), maxMultiSelectSize);
            }
        }
        refresh();
    }

    private void moveMonth(int delta) {
        int target = monthIndex(shownYear, shownMonth) + delta;
        if (target < monthIndex(minDate.getYear(), minDate.getMonth()) || target > monthIndex(maxDate.getYear(), maxDate.getMonth())) {
            return;
        }
        shownYear = target / 12;
        shownMonth = target % 12 + 1;
        refresh();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(shownYear, shownMonth);
        }
    }

    /**
     * smoothScroll is ignored in this stub, so the month always changes at once; in CalendarView,
     * true makes the month pager animate to the previous page.
     */
    public void scrollToPre(boolean smoothScroll) {
        moveMonth(-1);
    }

    /**
     * smoothScroll is ignored in this stub, so the month always changes at once; in CalendarView,
     * true makes the month pager animate to the next page.
     */
    public void scrollToNext(boolean smoothScroll) {
        moveMonth(1);
    }

    /** Marks days; the keys are the days' toString(). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            schemes.putAll(schemeDates);
        }
        refresh();
    }

    public void setMaxMultiSelectSize(int maxMultiSelectSize) {
        this.maxMultiSelectSize = maxMultiSelectSize;
    }

    public void setSelectMultiMode() {
        multiMode = true;
        selected.clear();
        refresh();
    }

    /** A range whose start lies after its end is ignored. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        Calendar min = day(minYear, minYearMonth, minYearDay);
        Calendar max = day(maxYear, maxYearMonth, maxYearDay);
        if (min.compareTo(max) > 0) {
            return;
        }
        minDate.setYear(minYear);
        minDate.setMonth(minYearMonth);
        minDate.setDay(minYearDay);
        maxDate.setYear(maxYear);
        maxDate.setMonth(maxYearMonth);
        maxDate.setDay(maxYearDay);
        int shown = Math.max(monthIndex(minYear, minYearMonth), Math.min(monthIndex(shownYear, shownMonth), monthIndex(maxYear, maxYearMonth)));
        shownYear = shown / 12;
        shownMonth = shown % 12 + 1;
        refresh();
    }

    public Calendar getMaxRangeCalendar() {
        return day(maxDate.getYear(), maxDate.getMonth(), maxDate.getDay());
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnCalendarMultiSelectListener(OnCalendarMultiSelectListener listener) {
        this.multiSelectListener = listener;
    }

    /** Used when the layout names no month view: day numbers, a dot for marked days, a disc for selected ones. */
    private static class PlainMonthView extends MultiMonthView {
        PlainMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 3f, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - mItemHeight / 8f, mItemHeight / 16f, mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine,
                    isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                            : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
