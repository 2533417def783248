/*
 * Collects the birthday step of registration through a year-month-day wheel that is drawn inside
 * this page instead of a dialog. Scrolling stores the date in selectedBirthday. When the host
 * calls hasPairs, the pairs are rebuilt from that date: a "birthday" string in yyyy-MM-dd form and
 * a "constellation" number worked out from the same date.
 */
package com.sollenia.marriage.login;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.sollenia.marriage.R;
import com.sollenia.marriage.utils.PickerUtils;
import com.sollenia.marriage.utils.UMengUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RegisterDataBirthdayFragment extends RegisterBaseDataFragment {

    @AttachViewId(R.id.wheelview)
    RelativeLayout pickerContainer;

    /**
     * Holds the date the wheel shows right now. showPicker sets it before the wheel appears, so
     * hasPairs has a date even if the user never scrolls.
     */
    private Date selectedBirthday = null;

    private void showPicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // The default date is the same month and day twenty years before today. For example, if
        // today is in year Y, the wheel opens on that day in Y-20.
        startDate.set(selectedDate.get(Calendar.YEAR) - 20, selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        // Despite its name, this is the earliest allowed date. Calendar months start at 0, so
        // month 1 here is February 1949.
        endDate.set(1949, 1, 1);

        selectedBirthday = startDate.getTime();

        new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                saveBirthday(date);
            }
        })
                .setLayoutRes(R.layout.layout_register_date_picker, new CustomListener() {
                    @Override
                    public void customLayout(View v) {

                    }
                })
                .setDate(startDate)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .setRangDate(endDate, selectedDate)
                .setContentTextSize(18)
                .setItemVisibleCount(5)
                .isDialog(false)
                .setLineSpacingMultiplier(3f)
                .setDecorView(pickerContainer)
                .setOutSideCancelable(false)
                .setTitleSize(48)
                .isCyclic(true)
                .isCenterLabel(false)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        // Keeps the latest scrolled date, because hasPairs reads this field rather
                        // than waiting for a confirm tap.
                        selectedBirthday = date;
                    }
                })
                .setBgColor(0)
                .setTextColorCenter(getResources().getColor(R.color.color_text_primary))
                .setTextColorOut(getResources().getColor(R.color.color_text_main)).build()
                .show();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View mainView = View.inflate(getActivity(), R.layout.layout_register_birthday, null);
        return mainView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        pickerContainer = (RelativeLayout) view.findViewById(R.id.wheelview);
        showPicker();

        UMengUtils.onEvent("client_Marryu99_DataPage_Birthday_view");
    }

    private void saveBirthday(Date date) {
        // Formats the date into the "birthday" value with a four-digit year and zero-padded month
        // and day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = format.format(date);
        addPair(new KeyValuePair("birthday", dateStr));



        String constellation = PickerUtils.getConstellation(date);
        // Sends the zoodiac sign's position in the options list plus one. If the name is not
        // found, indexOf returns -1, so the value becomes "0".
        addPair(new KeyValuePair("constellation", (PickerUtils.getConstellationOptions(false).indexOf(constellation) + 1) + ""));
    }

    @Override
    public boolean hasPairs() {
        // Clears pairs from earlier saves first, so only the current wheel date is reported when
        // the host collects this step.
        clearPairs();
        saveBirthday(selectedBirthday);
        return super.hasPairs();
    }
}
