/*
 * Lets the user choose a yearly income band on an inline wheel and stores it as a "yearIncome"
 * pair. The value sent is the chosen position plus one, and the first band is stored as soon as
 * the view is created, so the step already holds a value before any scrolling.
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

public class RegisterDataIncomeFragment extends RegisterBaseDataFragment {

    @AttachViewId(R.id.wheelview)
    WheelView wheelView;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View mainView = View.inflate(getActivity(), R.layout.layout_register_income, null);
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
        // The wheel lists PickerUtils income options, so positions on the wheel match positions in
        // that list.
        wheelView.setAdapter(new ArrayWheelAdapter(PickerUtils.getIncomeOptions(false)));
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                saveYearIncome(index);
            }
        });
        // Seeds the first band, so this step has a pair even if the user never touches the wheel.
        saveYearIncome(0);

        UMengUtils.onEvent("client_Marryu99_DataPage_Income_view");
    }

    private void saveYearIncome(int index) {
        // Converts the zero-based wheel position to a one-based code. For example, the third band
        // (index 2) is sent as "3".
        addPair(new KeyValuePair("yearIncome", (index + 1) + ""));
    }
}
