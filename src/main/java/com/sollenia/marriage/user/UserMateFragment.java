/*
 * Shows the full mate-selection standard of the member passed in the "userDetailInfo" argument, as
 * MarriageUserDetailFragment opens it. onCreateImpl reads the serialized object, and
 * onViewCreatedImpl fills the rows once through showMateSelection, turning codes into labels with
 * PickerUtils lists. The String fields hold copies of the formatted values.
 */
package com.sollenia.marriage.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.UserMateSelection;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.PickerUtils;

public class UserMateFragment extends UIFragment {

    @AttachViewId(R.id.tv_height_edit)
    TextView heightEdit;

    @AttachViewId(R.id.tv_weight_edit)
    TextView weightEdit;

    @AttachViewId(R.id.tv_income_edit)
    TextView incomeEdit;

    @AttachViewId(R.id.tv_place_edit)
    TextView placeEdit;

    @AttachViewId(R.id.tv_children_edit)
    TextView childrenEdit;

    @AttachViewId(R.id.tv_marriage_edit)
    TextView marriageEdit;

    @AttachViewId(R.id.tv_wine_edit)
    TextView wineEdit;

    @AttachViewId(R.id.tv_smoke_edit)
    TextView smokeEdit;

    @AttachViewId(R.id.tv_habitation_edit)
    TextView habitationEdit;

    @AttachViewId(R.id.tv_age_edit)
    TextView ageEdit;

    private String minAge;

    private String maxAge;

    private String minHeight;

    private String maxHeight;

    private String minWeight;

    private String maxWeight;

    private String education;

    private String children;

    private String marriage;

    private String wine;

    private String smoke;

    private OnlineMarryUserDetailInfo userDetailInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // getArguments must be non-null here; an absent key gives null, which the check in
        // onViewCreatedImpl handles.
        userDetailInfo = (OnlineMarryUserDetailInfo) getArguments().getSerializable("userDetailInfo");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_user_mate, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("择偶标准");

        // Without a detail object the rows keep the text from the layout.
        if (userDetailInfo != null) {
            showMateSelection();
        }
    }

    private void showMateSelection() {
        // userMateSelection is used without a check, so it must be non-null whenever
        // userDetailInfo is.
        UserMateSelection selection = userDetailInfo.userMateSelection;
        int minAge = selection.startAge;
        int maxAge = selection.endAge;
        // -1 in either bound shows the unknown text and 0 in either shows no limit. Otherwise 22
        // and 28 give "22~28岁".
        if (maxAge == -1 || minAge == -1) {
            ageEdit.setText("未知");
        } else {
            this.minAge = String.valueOf(minAge);
            this.maxAge = String.valueOf(selection.endAge);
            if (minAge == 0 || maxAge == 0) {
                ageEdit.setText("不限");
            } else {
                ageEdit.setText(minAge + "~" + maxAge + (maxAge == 0 ? "" : "岁"));
            }
        }

        int minHeight = selection.startHeight;
        int maxHeight = selection.endHeight;
        this.minHeight = String.valueOf(minHeight);
        this.maxHeight = String.valueOf(maxHeight);
        // Height and weight treat 0 in either bound as no limit. Otherwise 160 and 175 give
        // "160~175cm".
        if (minHeight == 0 || maxHeight == 0) {
            heightEdit.setText("不限");
        } else {
            heightEdit.setText(this.minHeight + "~" + this.maxHeight + (maxHeight == 0 ? "" : "cm"));
        }

        int minWeight = selection.startWeight;
        int maxWeight = selection.endWeight;
        this.minWeight = String.valueOf(minWeight);
        this.maxWeight = String.valueOf(maxWeight);
        if (minWeight == 0 || maxWeight == 0) {
            weightEdit.setText("不限");
        } else {
            weightEdit.setText(this.minWeight + "~" + this.maxWeight + (maxWeight == 0 ? "" : "kg"));
        }

        // These codes index the lists built with true directly. A code outside a list's range
        // throws from get, and nothing in this method catches it.
        education = PickerUtils.getIncomeOptions(true).get(selection.yearIncome);
        incomeEdit.setText(education);

        children = PickerUtils.getChildrenOptions(true).get(selection.hasChildren);
        childrenEdit.setText(children);

        marriage = PickerUtils.getMaritalStatusOptions(true).get(selection.marryStatus);
        marriageEdit.setText(marriage);

        wine = PickerUtils.getDrinkingOptions(true).get(selection.drinkWine);
        wineEdit.setText(wine);

        smoke = PickerUtils.getDrinkingFrequencyOptions(true).get(selection.smoke);
        smokeEdit.setText(smoke);

        // City rows are set only when an id is present; -1 leaves the layout's text in place.
        if (selection.liveCityId != -1) {
            placeEdit.setText(PickerUtils.getInstance().getFullCityName(String.valueOf(selection.liveCityId)));
        }

        if (selection.idCardCityId != -1) {
            habitationEdit.setText(PickerUtils.getInstance().getFullCityName(String.valueOf(selection.idCardCityId)));
        }
    }
}
