/*
 * Lets the user choose when they expect to marry on an inline wheel and stores the choice as an
 * "expectMarryTime" pair. The value sent is the chosen position plus one, and the first option is
 * stored right away, so the step has a value without any scrolling.
 */
package com.sollenia.marriage.login;

import android.os.Bundle;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.sollenia.marriage.R;
import com.sollenia.marriage.utils.PickerUtils;
import com.sollenia.marriage.utils.UMengUtils;

public class RegisterDataMarryTimeFragment extends RegisterBaseDataFragment {

    @AttachViewId(R.id.wheelview)
    WheelView wheelView;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View mainView = View.inflate(getActivity(), R.layout.layout_register_marry_time, null);
        return mainView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        wheelView.setCyclic(false);
        wheelView.setLineSpacingMultiplier(3f);
        wheelView.setItemsVisibleCount(3);
        wheelView.setAlpha(0.5f);
        wheelView.setTextColorCenter(getResources().getColor(R.color.color_333333));
        wheelView.setTextColorOut(getResources().getColor(R.color.color_999999));
        wheelView.setTextSize(18);
        // The wheel's options come from PickerUtils, so each index refers to a position in that
        // list.
        wheelView.setAdapter(new ArrayWheelAdapter(PickerUtils.getWithinYearOptions(false)));
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                saveExpectMarryTime(index);
            }
        });
        // Stores the first option straight away, so the page holds a value before the user
        // interacts with it.
        saveExpectMarryTime(0);
        UMengUtils.onEvent("client_Marryu99_DataPage_MarryDay_view");
    }

    private void saveExpectMarryTime(int index) {
        // Converts the zero-based wheel position to a one-based code. For example, index 0 is sent
        // as "1".
        addPair(new KeyValuePair("expectMarryTime", (index + 1) + ""));
    }
}
