/*
 * Lets the user pick where they live through a three-level province, city and district picker
 * drawn inline. The picker's data comes from the PickerUtils singleton. The selected district's
 * code becomes the "liveCityId" pair, and "0" is used when that lookup fails. The pair is only
 * written when hasPairs asks the picker for its current choice, so the picker must be built first,
 * which onViewCreatedImpl does.
 */
package com.sollenia.marriage.login;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.sollenia.marriage.R;
import com.sollenia.marriage.utils.JsonBean;
import com.sollenia.marriage.utils.PickerUtils;
import com.sollenia.marriage.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

public class RegisterDataPlaceFragment extends RegisterBaseDataFragment {

    @AttachViewId(R.id.wheelview)
    RelativeLayout pickerContainer;

    /**
     * Built by showPicker. hasPairs relies on it, so this field must be set before the host
     * collects this step.
     */
    OptionsPickerView picker;

    @Override
    public boolean hasPairs() {
        // The picker library's returnData reports the current wheel positions to the select
        // listener below. That is where the pair is written, before the base check runs.
        picker.returnData();
        return super.hasPairs();
    }

    public void showPicker() {
        final List<JsonBean> items = PickerUtils.getInstance().getCityBeans();
        final ArrayList<ArrayList<String>> options2Items = PickerUtils.getInstance().getCityNames();
        final ArrayList<ArrayList<ArrayList<String>>> options3Items = PickerUtils.getInstance().getDistrictNames();
        picker = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String province = "";
                String city = "";
                String district = "";
                // Each size check leaves a name empty when that level of data has no entries, so
                // indexing into an empty list is skipped.
                if (items.size() > 0) {
                    province = items.get(options1).getPickerViewText();
                }

                if (options2Items.size() > 0 && options2Items.get(options1).size() > 0) {
                    city = options2Items.get(options1).get(option2);
                }

                if (options2Items.size() > 0 && options3Items.get(options1).size() > 0 &&
                        options3Items.get(options1).get(option2).size() > 0) {
                    district = options3Items.get(options1).get(option2).get(options3);
                }

                province.equals(city);

                try {
                    // Looks up the chosen district through the same three indexes. An index past
                    // the end of a list, such as a city with no areas, throws and is handled
                    // below.
                    JsonBean.CityBean lastCity = PickerUtils.getInstance().getCityBeans().get(options1).getCityList().get(option2).getAreas().get(options3);
                    saveCity(lastCity);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Falls back to "0" when no district code can be found, so this step still
                    // reports a value.
                    addPair(new KeyValuePair("liveCityId", "0"));
                }
            }
        })
                .setContentTextSize(18)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(3f)
                .setDecorView(pickerContainer)
                .isDialog(false)
                .setTitleSize(48)
                .isCenterLabel(true)
                .setOutSideCancelable(false)
                .setBgColor(0)
                .setTextColorCenter(getResources().getColor(R.color.color_text_primary))
                .setTextColorOut(getResources().getColor(R.color.color_text_main)).build();
        // The three lists are linked by index: the city lists line up with the provinces, and the
        // district lists line up with the cities.
        picker.setPicker(items, options2Items, options3Items);
        // Hides the picker's built-in top bar.
        picker.getDialogContainerLayout().findViewById(com.sollenia.marriage.R.id.rv_topbar).setVisibility(View.GONE);
        picker.show();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View mainView = View.inflate(getActivity(), R.layout.layout_register_place, null);
        return mainView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        pickerContainer = (RelativeLayout) view.findViewById(R.id.wheelview);
        showPicker();

        UMengUtils.onEvent("client_Marryu99_DataPage_Workplace_view");
    }

    private void saveCity(JsonBean.CityBean lastCity) {
        addPair(new KeyValuePair("liveCityId", lastCity.getCode()));
    }
}
