/*
 * Lets the user edit their mate-selection criteria and posts them to the server. onViewCreatedImpl
 * wires every row's click listener and pre-fills the form from the logged-in user's cached details
 * through fillSelection. Each row's click opens a picker dialog tagged with a numeric code. The
 * shared pickerListener uses that code to store the chosen text in a field and show it in the
 * matching TextView. The submit row calls loadDefaultData(2). onProcess turns those fields into
 * POST parameters, converting option text back to list indexes, and onGet then refreshes the
 * cached user details, notifies listeners and closes the screen.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.UserMateSelection;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.JsonBean;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.PickerUtils;

import java.util.ArrayList;
import java.util.Date;

public class StandardInfoFragment extends UIFragment implements
        View.OnClickListener {

    @AttachViewId(R.id.tv_age_edit)
    TextView ageView;
    @AttachViewId(R.id.tv_height_edit)
    TextView heightView;
    @AttachViewId(R.id.tv_weight_edit)
    TextView weightView;
    @AttachViewId(R.id.tv_income_edit)
    TextView incomeView;
    @AttachViewId(R.id.tv_place_edit)
    TextView placeView;
    @AttachViewId(R.id.tv_children_edit)
    TextView childrenView;
    @AttachViewId(R.id.tv_marriage_edit)
    TextView marriageView;
    @AttachViewId(R.id.tv_wine_edit)
    TextView wineView;
    @AttachViewId(R.id.tv_smoke_edit)
    TextView smokeView;
    @AttachViewId(R.id.tv_habitation_edit)
    TextView habitationView;
    @SystemService("login_srv")
    LoginService loginService;

    /**
     * The range fields hold either the picker's option text or, after fillSelection, the stored
     * numeric bound as a string. They stay null until one of those sets them, and onProcess sends
     * only the non-empty ones.
     */
    private String startAge;
    private String endAge;
    private String startHeight;
    private String endHeight;
    private String startWeight;
    private String endWeight;
    /**
     * The single-choice fields hold the displayed option text. onProcess converts each one back to
     * its position in the same option list.
     */
    private String children;
    private String yearIncome;
    private String marryStatus;
    private String drinkWine;
    private String smoke;
    /**
     * Cached profile read once in onViewCreatedImpl. It is null when the login service has no
     * details, and then the form starts blank.
     */
    private OnlineMarryUserDetailInfo detailInfo;
    /**
     * Third-level city entries chosen in the options picker or found by id in fillSelection. Their
     * codes are sent as idCardCityId and liveCityId.
     */
    private JsonBean.CityBean idCardCity;
    private JsonBean.CityBean liveCity;

    /**
     * Returns the single id "main_refresh" to the framework, tying this fragment to the
     * notification sent by notifyFriendsDataChange in onGet.
     */
    @Override
    public String[] getFriendIds(Bundle loadingArgs) {
        return new String[]{"main_refresh"};
    }

    /**
     * One listener serves every dialog opened in onClick. The "from" codes 0–2 come from the range
     * pickers, 3–7 from the single pickers, and wheelFlag 1 or 2 from the city pickers.
     */
    DialogUtils.OnPickerSelectListener pickerListener = new DialogUtils.OnPickerSelectListener() {

        @Override
        public void onSingleSelected(int from, int which, String selected) {
            // A code outside 3–7 matches no case and is ignored.
            switch (from) {
                // children
                case 4:
                    children = selected;
                    childrenView.setText(children);
                    break;
                // income
                case 3:
                    yearIncome = selected;
                    incomeView.setText(yearIncome);
                    break;
                // marriage status
                case 5:
                    marryStatus = selected;
                    marriageView.setText(marryStatus);
                    break;
                // wine
                case 6:
                    drinkWine = selected;
                    wineView.setText(drinkWine);
                    break;
                // smoke
                case 7:
                    smoke = selected;
                    smokeView.setText(smoke);
                    break;
            }
        }

        @Override
        public void onSectionSelected(int from, int start, int end) {
            switch (from) {
                // age
                case 0:
                    // The picker reports positions, so the text is read from the same list onClick
                    // passed to the dialog. Position 0 in either bound shows "不限". For example,
                    // start 0 and end 5 shows "不限", but both fields still hold the option text at
                    // those positions. If option 0 reads "不限", getString later sends that bound as
                    // "0".
                    startAge = PickerUtils.getAgeOptions(true).get(start);
                    endAge = PickerUtils.getAgeOptions(true).get(end);
                    if (start == 0 || end == 0) {
                        ageView.setText("不限");
                    } else {
                        ageView.setText(startAge + "~" + endAge + (end == 0 ? "" : "岁"));
                    }
                    break;
                // height
                case 1:
                    // Same rule as age, applied to the height list: position 0 at either end shows
                    // "不限", otherwise the label gets a "cm" suffix.
                    startHeight = PickerUtils.getHeightOptions(true).get(start);
                    endHeight = PickerUtils.getHeightOptions(true).get(end);
                    if (start == 0 || end == 0) {
                        heightView.setText("不限");
                    } else {
                        heightView.setText(startHeight + "~" + endHeight + (end == 0 ? "" : "cm"));
                    }
                    break;
                // weight
                case 2:
                    // Same rule again for weight, with a "kg" suffix.
                    startWeight = PickerUtils.getWeightOptions(true).get(start);
                    endWeight = PickerUtils.getWeightOptions(true).get(end);
                    if (start == 0 || end == 0) {
                        weightView.setText("不限");
                    } else {
                        weightView.setText(startWeight + "~" + endWeight + (end == 0 ? "" : "kg"));
                    }
                    break;
            }
        }

        @Override
        public void onOptionsSelected(int option1, int option2, int option3, int wheelFlag,
                                      String text1, String text2, String text3) {
            // wheelFlag 1 comes from the habitation row and 2 from the place row. The three option
            // indexes walk the picker's city tree level by level, and the leaf area entry is kept
            // for its code. The label joins the three texts with no separator.
            if (wheelFlag == 1) {
//                户籍
                habitationView.setText(text1 + text2 + text3);
                idCardCity = PickerUtils.getInstance().getCityBeans().get(option1).getCityList().get(option2).getAreas().get(option3);
            } else if (wheelFlag == 2) {
//                现居
                placeView.setText(text1 + text2 + text3);
                liveCity = PickerUtils.getInstance().getCityBeans().get(option1).getCityList().get(option2).getAreas().get(option3);
            }
        }

        @Override
        public void onDateSelected(int type, Date date) {

        }
    };

    @Override
    public void onClick(View v) {

        // The income, children, marriage, drinking and smoking rows reopen their picker at the
        // current selection's index. If the stored text is not in the list, indexOf yields -1 and
        // that value is passed as the start position. The range rows always open without a preset.
        switch (v.getId()) {
            case R.id.tv_age_edit:

                DialogUtils.createSectionPickerDialog(getActivity(), PickerUtils.getAgeOptions(true), 0, pickerListener).show(this);
                break;
            case R.id.tv_height_edit:

                DialogUtils.createSectionPickerDialog(getActivity(), PickerUtils.getHeightOptions(true), 1, pickerListener).show(this);
                break;
            case R.id.tv_weight_edit:
                DialogUtils.createSectionPickerDialog(getActivity(), PickerUtils.getWeightOptions(true), 2, pickerListener).show(this);

                break;
            case R.id.tv_income_edit:
                if (!TextUtils.isEmpty(yearIncome)) {
                    int index1 = PickerUtils.getIncomeOptions(true).indexOf(yearIncome);

                    DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getIncomeOptions(true), 3, "", index1, pickerListener).show(this);
                } else {
                    DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getIncomeOptions(true), 3, "", 0, pickerListener).show(this);

                }
                break;
            case R.id.tv_children_edit:
                if (!TextUtils.isEmpty(children)) {
                    int index2 = PickerUtils.getChildrenOptions(true).indexOf(children);

                    DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getChildrenOptions(true), 4, "", index2, pickerListener).show(this);
                } else {

                    DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getChildrenOptions(true), 4, "", 0, pickerListener).show(this);
                }

                break;
            case R.id.tv_marriage_edit:
                if (!TextUtils.isEmpty(marryStatus)) {
                    int index3 = PickerUtils.getMaritalStatusOptions(true).indexOf(marryStatus);

                    DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getMaritalStatusOptions(true), 5, "", index3, pickerListener).show(this);
                } else {

                    DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getMaritalStatusOptions(true), 5, "", 0, pickerListener).show(this);

                }

                break;
            case R.id.tv_wine_edit:
                if (!TextUtils.isEmpty(drinkWine)) {
                    int index4 = PickerUtils.getDrinkingOptions(true).indexOf(drinkWine);


                    DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getDrinkingOptions(true), 6, "", index4, pickerListener).show(this);
                } else {

                    DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getDrinkingOptions(true), 6, "", 0, pickerListener).show(this);

                }


                break;
            case R.id.tv_smoke_edit:

                if (!TextUtils.isEmpty(smoke)) {
                    // Smoking uses the drinking-frequency list here, in onProcess and in
                    // fillSelection, so the stored index and the shown text stay consistent.
                    int index5 = PickerUtils.getDrinkingFrequencyOptions(true).indexOf(smoke);

                    DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getDrinkingFrequencyOptions(true), 7, "", index5, pickerListener).show(this);
                } else {
                    DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getDrinkingFrequencyOptions(true), 7, "", 0, pickerListener).show(this);

                }

                break;
            case R.id.tv_habitation_edit:
                // The second argument is the wheelFlag that pickerListener uses to tell habitation
                // (1) from current residence (2).
                DialogUtils.showOptionsPicker(getActivity(),1,pickerListener);
                break;
            case R.id.tv_place_edit:
                DialogUtils.showOptionsPicker(getActivity(),2,pickerListener);

                break;
            // Submission goes through the framework's loading path with action 2. The request
            // itself is built in onProcess.
            case R.id.tv_submit:
                loadDefaultData(2);
                break;
        }


    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent. The click wiring happens later in onViewCreatedImpl.
        View view = View.inflate(getActivity(), R.layout.layout_standard_edit, null);
        return view;
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        loginService.refreshUserDetailInfo();
        ToastUtils.showShort(getActivity(), "修改成功");
        notifyFriendsDataChange();
        finish();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        super.onProcess(action, loadType, args);
        String url = OnlineService.buildUrl("user/updateMateSelection");

        ArrayList<KeyValuePair> params = getParams();
        if (!TextUtils.isEmpty(yearIncome)) {
            // Text missing from the income list gives indexOf -1, which would be sent as "-1".
            int index = PickerUtils.getIncomeOptions(true).indexOf(yearIncome);
            params.add(new KeyValuePair("yearIncome", index + ""));
        }
        if (!TextUtils.isEmpty(startAge)) {
            params.add(new KeyValuePair("startAge", getString(startAge)));
        }

        if (!TextUtils.isEmpty(endAge)) {
            params.add(new KeyValuePair("endAge", getString(endAge)));
        }

        if (!TextUtils.isEmpty(startWeight)) {
            params.add(new KeyValuePair("startWeight", getString(startWeight)));
        }

        if (!TextUtils.isEmpty(endWeight)) {
            params.add(new KeyValuePair("endWeight", getString(endWeight)));
        }


        if (!TextUtils.isEmpty(startHeight)) {
            params.add(new KeyValuePair("startHeight", getString(startHeight)));
        }

        if (!TextUtils.isEmpty(endHeight)) {
            params.add(new KeyValuePair("endHeight", getString(endHeight)));
        }
        if (!TextUtils.isEmpty(marryStatus)) {
            params.add(new KeyValuePair("marryStatus", PickerUtils.getMaritalStatusOptions(true).indexOf(marryStatus) + ""));
        }

        if (!TextUtils.isEmpty(children)) {
            params.add(new KeyValuePair("hasChildren", PickerUtils.getChildrenOptions(true).indexOf(children) + ""));
        }

        if (!TextUtils.isEmpty(drinkWine)) {
            params.add(new KeyValuePair("drinkWine", PickerUtils.getDrinkingOptions(true).indexOf(drinkWine) + ""));
        }

        if (!TextUtils.isEmpty(smoke)) {
            params.add(new KeyValuePair("smoke", PickerUtils.getDrinkingFrequencyOptions(true).indexOf(smoke) + ""));
        }

        // Cities are sent by their bean code rather than by the displayed name.
        if (idCardCity != null) {
            params.add(new KeyValuePair("idCardCityId", idCardCity.getCode()));
        }
        if (liveCity != null) {
            params.add(new KeyValuePair("liveCityId", liveCity.getCode()));
        }

        // The posted response object is this method's return value.
        DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
        BaseObject object = acquirer.post(url, params, new BaseObject());
        return object;
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Each row shares this fragment as its click handler, and onClick tells them apart by view
        // id.
        getTitleBar().setTitle("编辑择偶标准");
        view.findViewById(R.id.tv_height_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_weight_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_income_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_children_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_marriage_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_wine_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_smoke_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_age_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_habitation_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_place_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_submit).setOnClickListener(this);

        // Pre-filling happens only after the listeners are set. It writes both the labels and the
        // fields that onProcess later reads.
        detailInfo = loginService.getUserDetailInfo();
        if (detailInfo != null) {
            fillSelection();
        }

    }

    /**
     * Each criterion sits in its own try block, so a bad index or a missing value in one does not
     * stop the rest. If userMateSelection is null, every block throws and is caught, leaving the
     * form blank. A stored -1 means unset and leaves that row untouched.
     */
    private void fillSelection() {
        UserMateSelection userMateSelection = detailInfo.userMateSelection;

        try {
            int s1 = userMateSelection.startAge;
            int s2 = userMateSelection.endAge;
            // Like height and weight, this block runs only when both age bounds are set.
            if (s1!=-1&&s2!=-1){
                // A 0 in either bound shows "不限" and leaves startAge and endAge null, so onProcess
                // omits age. Stored bounds 25 and 30 instead give fields "25" and "30" and the
                // label "25~30岁".
                if (s1 == 0 || s2 == 0) {
                    ageView.setText("不限");
                } else {
                    startAge = String.valueOf(userMateSelection.startAge);
                    endAge = String.valueOf(userMateSelection.endAge);
                    ageView.setText(startAge + "~" + endAge + (s2==0?"":"岁"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int h1 = userMateSelection.startHeight;
            int h2 = userMateSelection.endHeight;
            // Height follows the age rule: -1 skips the row, and 0 at either end shows "不限"
            // without setting the fields.
            if (h1!=-1&&h2!=-1){
                if (h1 == 0 || h2 == 0) {
                    heightView.setText("不限");
                } else {
                    startHeight = String.valueOf(h1);
                    endHeight = String.valueOf(h2);
                    heightView.setText(startHeight + "~" + endHeight + (h2 == 0 ? "" : "cm"));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            int w1 = userMateSelection.startWeight;
            int w2 = userMateSelection.endWeight;
            // Weight follows the same rule, with a "kg" suffix.
            if (w1!=-1&&w2!=-1){
                if (w1 == 0 || w2 == 0) {
                    weightView.setText("不限");
                } else {
                    startWeight = String.valueOf(w1);
                    endWeight = String.valueOf(w2);
                    weightView.setText(startWeight + "~" + endWeight + (w2==0?"":"kg"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The stored value is an index into the income list. An index past the end throws and
            // is caught, leaving yearIncome null so income is not resent.
            if (userMateSelection.yearIncome > -1) {
                yearIncome = PickerUtils.getIncomeOptions(true).get(userMateSelection.yearIncome);
                incomeView.setText(yearIncome);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Same index lookup for children. The text stored here is what onProcess turns back
            // into "hasChildren".
            if (userMateSelection.hasChildren > -1) {
                children = PickerUtils.getChildrenOptions(true).get(userMateSelection.hasChildren);
                childrenView.setText(children);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Same index lookup for marital status, read from the marital-status list.
            if (userMateSelection.marryStatus > -1) {
                marryStatus = PickerUtils.getMaritalStatusOptions(true).get(userMateSelection.marryStatus);
                marriageView.setText(marryStatus);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Same index lookup for drinking, read from the drinking list.
            if (userMateSelection.drinkWine > -1) {
                drinkWine = PickerUtils.getDrinkingOptions(true).get(userMateSelection.drinkWine);
                wineView.setText(drinkWine);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Same index lookup for smoking, read from the drinking-frequency list.
            if (userMateSelection.smoke > -1) {
                smoke = PickerUtils.getDrinkingFrequencyOptions(true).get(userMateSelection.smoke);
                smokeView.setText(smoke);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Stored city ids are numbers, but the picker looks them up as strings. The label
            // shows the full name, and the bean kept here supplies the code sent on submit.
            if (userMateSelection.liveCityId != -1) {
                placeView.setText(PickerUtils.getInstance().getFullCityName(String.valueOf(userMateSelection.liveCityId)));
                liveCity = PickerUtils.getInstance().findCityBean(String.valueOf(userMateSelection.liveCityId));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Same lookup for the household-registration city, which fills the habitation row and
            // idCardCity.
            if (userMateSelection.idCardCityId != -1) {
                habitationView.setText(PickerUtils.getInstance().getFullCityName(String.valueOf(userMateSelection.idCardCityId)));
                idCardCity = PickerUtils.getInstance().findCityBean(String.valueOf(userMateSelection.idCardCityId));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Maps the label "不限" to "0" and returns any other value unchanged, including null or empty.
     * The callers in onProcess check for emptiness first, so only non-empty text arrives here. For
     * example, "不限" becomes "0" and "28" stays "28".
     */
    private String getString(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        } else {
            if (s.equals("不限")) {
                return "0";
            } else {
                return s;
            }
        }
    }

}
