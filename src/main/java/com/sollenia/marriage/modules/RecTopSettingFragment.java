/*
 * Lets the user pick the days on which their profile is pinned, using a multi-select month
 * calendar. When the view is created it requests the days already set and the user's remaining day
 * count (action 1), and onGet marks those days on the calendar and caps how many days can be
 * picked. Each tap on a date toggles it in selectedDates. The confirm button sends those dates as
 * one comma-joined string (action 2), and on success the fragment closes. onProcess runs each
 * request and onGet handles the reply, dispatching on the same action number.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineRecTopListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.DateUtils;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecTopSettingFragment extends UIFragment implements View.OnClickListener {

    @AttachViewId(R.id.tv_last_day)
    TextView lastDayText;
    @AttachViewId(R.id.tv_year)
    TextView yearText;
    @AttachViewId(R.id.tv_month)
    TextView monthText;
    @AttachViewId(R.id.tv_location)
    TextView locationText;

    @AttachViewId(R.id.calendarView)
    CalendarView calendarView;

    /**
     * Mirrors the calendar's multi-selection, kept up to date by the toggle in the multi-select
     * listener. It is the only source of the dates that formatSelectedDates uploads.
     */
    private List<Calendar> selectedDates = new ArrayList<>();
    /**
     * Null until the action-1 reply arrives. showTopInfo reads leftDays and setDays from it.
     */
    private OnlineRecTopListInfo recTopInfo;
    @SystemService("login_srv")
    LoginService loginService;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_left) {
            calendarView.scrollToPre(true);
        } else if (id == R.id.tv_right) {
            calendarView.scrollToNext(true);
        } else if (id == R.id.tv_confirm) {
            // Nothing is uploaded with no dates picked. This check also guarantees that
            // formatSelectedDates runs with at least one entry.
            if (selectedDates.size() > 0) {
                loadData(2, 2);
            } else {
                ToastUtils.showLong(getActivity(), "请选择置顶日期");
            }

        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(0);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_recommend_top_settings, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        showContent();
        // The result type follows the action given to loadData: 1 yields OnlineRecTopListInfo and
        // 2 a plain BaseObject.
        if (action == 1) {
            recTopInfo = (OnlineRecTopListInfo) result;
            showTopInfo();
        } else if (action == 2) {
            ToastUtils.showLong(getActivity(), "置顶设置成功");
            finish();
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        // Both requests start from the parameters that getParams returns. Any other action goes to
        // the superclass.
        if (action == 1) {
            String url = OnlineService.buildUrl("user/userIndexTopDate");
            ArrayList<KeyValuePair> kvs = getParams();
            return (BaseObject) new DataAcquirer<OnlineRecTopListInfo>().post(url, kvs, new OnlineRecTopListInfo());
        } else if (action == 2) {
            String url = OnlineService.buildUrl("user/userIndexTop");
            ArrayList<KeyValuePair> kvs = getParams();
            // Adds the picked days under topDate as a comma-joined string built by
            // formatSelectedDates.
            kvs.add(new KeyValuePair("topDate", formatSelectedDates()));
            return new DataAcquirer<BaseObject>().post(url, kvs, new BaseObject());
        }
        return super.onProcess(action, loadType, params);

    }

    private void showTopInfo() {
        // leftDays is used twice: as the count shown here, and as the multi-select limit set
        // below.
        lastDayText.setText("您当前剩余置顶天数：" + recTopInfo.leftDays);
        HashMap<String, Calendar> map = new HashMap<>();
        // Turns each server date string into a calendar-library Calendar and collects them in a
        // map keyed by toString(). The map is what setSchemeDate takes for marking days.
        for (int i = 0; i < recTopInfo.setDays.size(); i++) {
            Date date = DateUtils.parseDate(recTopInfo.setDays.get(i));
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTime(date);
            Calendar cal = new Calendar();
            cal.setYear(calendar.get(java.util.Calendar.YEAR));
            // java.util.Calendar counts months from 0 and this calendar view counts them from 1. A
            // March date reads MONTH 2 and is stored as month 3.
            cal.setMonth(calendar.get(java.util.Calendar.MONTH) + 1);
            cal.setDay(calendar.get(java.util.Calendar.DAY_OF_MONTH));
            map.put(cal.toString(), cal);
        }
        calendarView.setSchemeDate(map);
        // The view will not let more days be selected than remain. With leftDays 3, a fourth pick
        // goes to onMultiSelectOutOfSize, which ignores it.
        calendarView.setMaxMultiSelectSize(recTopInfo.leftDays);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("置顶时间选择");

        view.findViewById(R.id.tv_left).setOnClickListener(this);
        view.findViewById(R.id.tv_right).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);

        // Fetches the set days and remaining count. The reply reaches onGet, which calls
        // showTopInfo.
        loadData(1, 1);
        //开启多选模式
        calendarView.setSelectMultiMode();
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                yearText.setText(year + "");
                monthText.setText(month + "");
            }
        });

        //监听日历多选事件
        calendarView.setOnCalendarMultiSelectListener(new CalendarView.OnCalendarMultiSelectListener() {
            @Override
            public void onCalendarMultiSelectOutOfRange(Calendar calendar) {
            }

            //当多选数量超出限制后，点击其他日期会回调这个方法
            @Override
            public void onMultiSelectOutOfSize(Calendar calendar, int maxSize) {
            }

            //当选中一个日期时回调这个方法
            @Override
            public void onCalendarMultiSelect(Calendar calendar, int curSize, int maxSize) {
                // Tapping a selected day again reports it once more, so the list removes it
                // instead of adding a duplicate.
                if (selectedDates.contains(calendar)) {
                    selectedDates.remove(calendar);
                } else {
                    selectedDates.add(calendar);
                }
                LogUtil.debug("onCalendarMultiSelect", calendar.toString() + "");
            }
        });

        // Only days from today up to the calendar's configured end can be selected.
        Calendar maxRange = calendarView.getMaxRangeCalendar();
        calendarView.setRange(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay(),
                maxRange.getYear(), maxRange.getMonth(), maxRange.getDay());

        yearText.setText("" + calendarView.getCurYear());
        monthText.setText("" + calendarView.getCurMonth());
        // The location label shows the logged-in user's live city and is hidden when the city is
        // null or empty.
        OnlineMarryUserDetailInfo userDetail = loginService.getUserDetailInfo();
        if (TextUtils.isEmpty(userDetail.liveCity)) {
            locationText.setVisibility(View.GONE);
        } else {
            locationText.setText(userDetail.liveCity);
        }

    }

    /**
     * Joins each selected day, formatted by DateUtils from epoch seconds, with commas. For two
     * days the loop gives "d1,d2," and deleteCharAt drops the trailing comma.
     */
    private String formatSelectedDates() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < selectedDates.size(); i++) {
            // getTimeInMillis is in milliseconds, and dividing by 1000 passes seconds to
            // formatDate.
            sb.append(DateUtils.formatDate(selectedDates.get(i).getTimeInMillis() / 1000));
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
}
