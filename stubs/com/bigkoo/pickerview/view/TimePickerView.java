// Stand-in for PickerView's TimePickerView (not served): year/month/day/hour/minute/second wheels
// held to a date range, in the built-in layout or in a custom one.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView extends BasePickerView {
    /** The custom layouts' wheel ids, as the library names them. */
    private static final String[] WHEEL_IDS = {"year", "month", "day", "hour", "min", "second"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final WheelView[] wheels = new WheelView[6];
    private final List<List<Integer>> values = new ArrayList<List<Integer>>();
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions options) {
        super(options);
        View custom = null;
        if (options.layoutRes != 0) {
            custom = LayoutInflater.from(context).inflate(options.layoutRes, contentContainer, false);
            contentContainer.addView(custom);
            if (options.customListener != null) {
                options.customListener.customLayout(custom);
            }
        } else {
            contentContainer.addView(createTopBar(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout row = null;
        for (int i = 0; i < 6; i++) {
            int id = context.getResources().getIdentifier(WHEEL_IDS[i], "id", context.getPackageName());
            View found = custom != null && id != 0 ? custom.findViewById(id) : null;
            if (found instanceof WheelView) {
                wheels[i] = (WheelView) found;
                styleWheel(wheels[i]);
            } else {
                if (row == null) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    ViewGroup host = custom instanceof ViewGroup ? (ViewGroup) custom : contentContainer;
                    host.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                wheels[i] = createWheel();
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            wheels[i].setLabel(options.labels[i]);
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            values.add(new ArrayList<Integer>());
            final int level = i;
            wheels[i].setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    fill(level + 1, wheelValues());
                    if (mPickerOptions.timeSelectChangeListener != null) {
                        mPickerOptions.timeSelectChangeListener.onTimeSelectChanged(getTime().getTime());
                    }
                }
            });
        }
        start = options.startDate != null ? (Calendar) options.startDate.clone() : dateOf(1900, 0, 1);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : dateOf(2100, 11, 31);
        if (start.after(end)) {
            Calendar t = (Calendar) start.clone();
            start.setTime(end.getTime());
            end.setTime(t.getTime());
        }
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    private static Calendar dateOf(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c;
    }

    public void setDate(Calendar date) {
        Calendar c = (Calendar) date.clone();
        if (c.before(start)) {
            c.setTime(start.getTime());
        } else if (c.after(end)) {
            c.setTime(end.getTime());
        }
        fill(0, valuesOf(c));
    }

    /** Refills the wheels from level on, keeping each one's value where the range allows it. */
    private void fill(int level, int[] v) {
        for (int i = level; i < 6; i++) {
            boolean atStart = true;
            boolean atEnd = true;
            for (int j = 0; j < i; j++) {
                atStart &= v[j] == start.get(FIELDS[j]);
                atEnd &= v[j] == end.get(FIELDS[j]);
            }
            int min = i == 0 ? start.get(Calendar.YEAR) : i == 2 ? 1 : 0;
            int max = i == 0 ? end.get(Calendar.YEAR) : i == 1 ? 11 : i == 3 ? 23 : 59;
            if (i == 2) {
                max = dateOf(v[0], v[1], 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            if (i > 0 && atStart) {
                min = Math.max(min, start.get(FIELDS[i]));
            }
            if (i > 0 && atEnd) {
                max = Math.min(max, end.get(FIELDS[i]));
            }
            v[i] = Math.max(min, Math.min(v[i], max));
            List<Integer> list = values.get(i);
            list.clear();
            List<String> texts = new ArrayList<String>();
            for (int x = min; x <= max; x++) {
                list.add(x);
                int shown = i == 1 ? x + 1 : x;
                texts.add(i == 0 || shown >= 10 ? String.valueOf(shown) : "0" + shown);
            }
            wheels[i].setAdapter(new ArrayWheelAdapter<String>(texts));
            wheels[i].setCurrentItem(v[i] - min);
        }
    }

    private static int[] valuesOf(Calendar c) {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) {
            v[i] = c.get(FIELDS[i]);
        }
        return v;
    }

    private int[] wheelValues() {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) {
            List<Integer> list = values.get(i);
            v[i] = list.isEmpty() ? 0 : list.get(Math.min(wheels[i].getCurrentItem(), list.size() - 1));
        }
        return v;
    }

    private Calendar getTime() {
        int[] v = wheelValues();
        Calendar c = dateOf(v[0], v[1], 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(Math.max(v[2], 1), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, v[3]);
        c.set(Calendar.MINUTE, v[4]);
        c.set(Calendar.SECOND, v[5]);
        return c;
    }

    @Override
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            Date date = getTime().getTime();
            mPickerOptions.timeSelectListener.onTimeSelect(date, clickView);
        }
    }
}
