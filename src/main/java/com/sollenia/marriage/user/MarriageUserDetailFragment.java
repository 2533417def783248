/*
 * Shows one member's profile details and mate-selection standard in a set of text views, and opens
 * the full standard on a separate page. A caller pushes data in through bindUserDetail, which
 * writes straight into the attached views, so the view must exist before it is called. The object
 * is kept so the click on the "more" row can hand it to UserMateFragment as a serialized argument.
 * Coded fields are turned into labels through PickerUtils option lists, and unset values show the
 * not-filled text.
 */
package com.sollenia.marriage.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.UserMateSelection;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.PickerUtils;

public class MarriageUserDetailFragment extends UIFragment implements View.OnClickListener {

    @AttachViewId(R.id.tv_detail_marriage)
    TextView marriageView;

    @AttachViewId(R.id.tv_detail_height)
    TextView heightView;

    @AttachViewId(R.id.tv_detail_constellation)
    TextView constellationView;

    @AttachViewId(R.id.tv_detail_income)
    TextView incomeView;

    @AttachViewId(R.id.tv_detail_occupation)
    TextView occupationView;

    @AttachViewId(R.id.tv_detail_location)
    TextView locationView;

    @AttachViewId(R.id.tv_detail_livecity)
    TextView liveCityView;

    @AttachViewId(R.id.tv_detail_sign)
    TextView signView;

    @AttachViewId(R.id.tv_detail_standard_age)
    TextView standardAgeView;

    @AttachViewId(R.id.tv_detail_standard_height)
    TextView standardHeightView;

    @AttachViewId(R.id.tv_detail_standard_income)
    TextView standardIncomeView;

    @AttachViewId(R.id.tv_detail_standard_location)
    TextView standardLocationView;

    @AttachViewId(R.id.ll_standard)
    View standardLayout;

    /**
     * Last object given to bindUserDetail; null until then, and onClick passes it as it stands to
     * the mate-standard page.
     */
    private OnlineMarryUserDetailInfo userDetailInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        setStatusBarEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_marriage_user_detail, null);
    }

    public void bindUserDetail(OnlineMarryUserDetailInfo userDetailInfo) {
        // Stored before any view update, so the page opened from onClick gets this object even if
        // a lookup below throws.
        this.userDetailInfo = userDetailInfo;

        // An exception here, for example an index past the end of a PickerUtils list, is logged
        // and skips the rest of this block. The sign and standard sections below still run.
        try {
            // Profile codes are 1-based, and 0 or less means unset. So marryStatus 2 reads entry 1
            // of the list built with false.
            if (userDetailInfo.marryStatus > 0) {
                marriageView.setText(PickerUtils.getMaritalStatusOptions(false).get(userDetailInfo.marryStatus - 1));
            } else {
                marriageView.setText("未填写");
            }

            if (userDetailInfo.height > 0) {
                // Height is shown raw with a cm suffix, so 170 becomes "170cm".
                heightView.setText(userDetailInfo.height + "cm");
            } else {
                heightView.setText("未填写");
            }

            if (userDetailInfo.constellation > 0) {
                constellationView.setText(PickerUtils.getConstellationOptions(false).get(userDetailInfo.constellation - 1));
            } else {
                constellationView.setText("未填写");
            }


            if (userDetailInfo.yearIncome > 0) {
                incomeView.setText(PickerUtils.getIncomeOptions(false).get(userDetailInfo.yearIncome - 1));
            } else {
                incomeView.setText("未填写");
            }

            if (!TextUtils.isEmpty(userDetailInfo.occupation)) {
                occupationView.setText(userDetailInfo.occupation);
            } else {
                occupationView.setText("未填写");
            }

            if (!TextUtils.isEmpty(userDetailInfo.liveCity)) {
                locationView.setText(userDetailInfo.liveCity);
            } else {
                locationView.setText("未填写");
            }

            if (!TextUtils.isEmpty(userDetailInfo.liveCity)) {
                liveCityView.setText(userDetailInfo.liveCity);
            } else {
                liveCityView.setText("未填写");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This and the standard section run outside the try, so their exceptions reach the caller.
        if (TextUtils.isEmpty(userDetailInfo.introduction)) {
            signView.setText("无");
        } else {
            signView.setText(userDetailInfo.introduction);
        }

        // The standard block is visible only when a mate selection exists; otherwise it is hidden
        // entirely.
        if (userDetailInfo.userMateSelection != null) {
            standardLayout.setVisibility(View.VISIBLE);
            UserMateSelection selection = userDetailInfo.userMateSelection;
            int minAge = selection.startAge;
            int maxAge = selection.endAge;
            // -1 in either bound means unset and 0 in either means no limit. Otherwise 20 and 30
            // give "20~30岁".
            if (maxAge == -1 || minAge == -1) {
                standardAgeView.setText("未填写");
            } else {
                String minStr = String.valueOf(minAge);
                String maxStr = String.valueOf(maxAge);
                if (minAge == 0 || maxAge == 0) {
                    standardAgeView.setText("不限");
                } else {
                    standardAgeView.setText(minStr + "~" + maxStr + (maxAge == 0 ? "" : "岁"));
                }
            }

            int minHeight = selection.startHeight;
            int maxHeight = selection.endHeight;
            // Height uses the same -1 and 0 rules as age, so 160 and 175 give "160~175cm".
            if (maxHeight == -1 || minHeight == -1) {
                standardHeightView.setText("未填写");
            } else {
                if (minHeight == 0 || maxHeight == 0) {
                    standardHeightView.setText("不限");
                } else {
                    standardHeightView.setText(minHeight + "~" + maxHeight + (maxHeight == 0 ? "" : "cm"));
                }
            }

            // Unlike the profile income above, this code indexes the list built with true without
            // subtracting 1, so 0 reads that list's first entry.
            if (selection.yearIncome == -1) {
                standardIncomeView.setText("未填写");
            } else {
                String incoming = PickerUtils.getIncomeOptions(true).get(selection.yearIncome);
                standardIncomeView.setText(incoming);
            }

            // When place is -1, the view shows the not-filled text.
            if (selection.liveCityId != -1) {
                // The city id goes to PickerUtils as a string, and PickerUtils builds the full
                // name that is displayed.
                String locationStr = PickerUtils.getInstance().getFullCityName(String.valueOf(selection.liveCityId));
                standardLocationView.setText(locationStr);
            } else {
                standardLocationView.setText("未填写");
            }

        } else {
            standardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The "more" row is looked up here rather than through AttachViewId, and its clicks go to
        // onClick.
        view.findViewById(R.id.rl_standard_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The detail object goes under the "userDetailInfo" key, which is the key UserMateFragment
        // reads in its onCreateImpl.
        if (v.getId() == R.id.rl_standard_more) {
            UserMateFragment fragment = BaseUIFragment.newFragment(getActivity(),
                    UserMateFragment.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("userDetailInfo", userDetailInfo);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    }
}
