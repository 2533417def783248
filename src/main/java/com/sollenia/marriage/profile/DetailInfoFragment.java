/*
 * Edits the user's detailed profile and posts it to user/updateUserDetailInfo. onViewCreatedImpl
 * fills the form from LoginService's cached detail, turning stored 1-based codes back into option
 * strings. Each field's click opens a picker, and pickerListener stores the choice and shows it.
 * Submitting calls loadDefaultData(2): onProcess turns the chosen strings back into codes and adds
 * only the fields that are set, and onGet refreshes the cached detail and closes the screen.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.JsonBean;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.PickerUtils;

import java.util.ArrayList;
import java.util.Date;

public class DetailInfoFragment extends UIFragment implements View.OnClickListener{
    @AttachViewId(R.id.tv_nation_edit)
    TextView nationView;
    @AttachViewId(R.id.tv_children_edit)
    TextView childrenView;
    @AttachViewId(R.id.tv_household_edit)
    TextView householdView;
    @AttachViewId(R.id.tv_marriage_edit)
    TextView marriageView;
    @AttachViewId(R.id.tv_profession_edit)
    TextView professionView;
    @AttachViewId(R.id.tv_wine_edit)
    TextView wineView;
    @AttachViewId(R.id.tv_smoke_edit)
    TextView smokeView;
    @AttachViewId(R.id.tv_weight_edit)
    TextView weightView;

    @SystemService("login_srv")
    LoginService loginService;

    /**
     * Current form values are kept as the option strings the pickers show. Each is null until
     * loaded or picked, and onProcess skips any that is empty.
     */
    private String nation;
    private String householdAddress;
    private String children;
    private String marriageStatus;
    private String profession;
    private String drinkWine;
    private String smoking;
    private String weight;

    /**
     * Only onOptionsSelected sets this. idCardCityId is therefore sent only after the user picks a
     * new address, even when householdAddress was filled from the cached profile.
     */
    private JsonBean.CityBean idCardCity;

    private OnlineMarryUserDetailInfo userDetail;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_detail_edit, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);

        // Refreshes LoginService's cached detail, which onViewCreatedImpl reads the next time this
        // form opens, then confirms and closes.
        loginService.refreshUserDetailInfo();
        ToastUtils.showShort(getActivity(), "修改成功");
        finish();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... ps) {
        super.onProcess(action, loadType, ps);

        String url = OnlineService.buildUrl("user/updateUserDetailInfo");
        ArrayList<KeyValuePair> params = getParams();

        // option values are sent to the server as 1-based indexes
        if(!TextUtils.isEmpty(marriageStatus)) {
            // If marriageStatus is the third option, indexOf returns 2 and "3" is sent; a string
            // missing from the list gives -1, so "0" is sent.
            params.add(new KeyValuePair("marryStatus", "" + (PickerUtils.getMaritalStatusOptions(false).indexOf(marriageStatus) + 1)));
        }

        if(!TextUtils.isEmpty(children)) {
            params.add(new KeyValuePair("hasChildren", "" + (PickerUtils.getChildrenOptions(false).indexOf(children) + 1)));
        }

        if(!TextUtils.isEmpty(nation)) {
            // nation and occupation are sent as their text, not as codes.
            params.add(new KeyValuePair("nation", nation));
        }

        if(!TextUtils.isEmpty(drinkWine)) {
            params.add(new KeyValuePair("drinkWine", "" + (PickerUtils.getDrinkingOptions(false).indexOf(drinkWine) + 1)));
        }

        if(!TextUtils.isEmpty(smoking)) {
            // Smoking is encoded against the getDrinkingFrequencyOptions list, the same list
            // showUserDetail decodes with and the smoke picker shows, so all three must stay in
            // step.
            params.add(new KeyValuePair("smoke", "" + (PickerUtils.getDrinkingFrequencyOptions(false).indexOf(smoking) + 1)));
        }

        if(idCardCity != null) {
            // Sends the area's code rather than the displayed address text.
            params.add(new KeyValuePair("idCardCityId", idCardCity.getCode()));
        }

        if(!TextUtils.isEmpty(weight)){
            params.add(new KeyValuePair("weight", weight));
        }

        if(!TextUtils.isEmpty(profession)){
            params.add(new KeyValuePair("occupation", profession));
        }

        return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
    }

    @Override
    public void onViewCreatedImpl(View root, Bundle savedInstanceState) {
        super.onViewCreatedImpl(root, savedInstanceState);

        getTitleBar().setTitle("编辑详细资料");
        nationView.setOnClickListener(this);
        childrenView.setOnClickListener(this);
        householdView.setOnClickListener(this);
        marriageView.setOnClickListener(this);
        professionView.setOnClickListener(this);
        wineView.setOnClickListener(this);
        smokeView.setOnClickListener(this);
        weightView.setOnClickListener(this);

        // The submit button goes through the same onClick switch as the fields.
        root.findViewById(R.id.tv_submit).setOnClickListener(this);

        // Without a cached detail the form starts empty, and only fields the user then sets are
        // submitted.
        userDetail = loginService.getUserDetailInfo();
        if(userDetail != null) {
            showUserDetail();
        }

        // Occupation is typed rather than picked, so every text change is copied into profession.
        // showUserDetail's setText runs before this watcher is added and sets profession itself.
        professionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                profession = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void showUserDetail() {
        // nation is stored as text, so it is copied without any code conversion.
        nation = userDetail.nation;
        nationView.setText(nation);

        // Stored codes are 1-based and 0 means unset. For example, drinkWine 2 maps to index 1 of
        // the drinking options, the reverse of onProcess.
        if(userDetail.drinkWine > 0) {
            drinkWine = PickerUtils.getDrinkingOptions(false).get(userDetail.drinkWine - 1);
            wineView.setText(drinkWine);
        }

        if(userDetail.smoke > 0) {
            smoking = PickerUtils.getDrinkingFrequencyOptions(false).get(userDetail.smoke - 1);
            smokeView.setText(smoking);
        }

        if(userDetail.hasChildren > 0) {
            children = PickerUtils.getChildrenOptions(false).get(userDetail.hasChildren - 1);
            childrenView.setText(children);
        }

        if(userDetail.marryStatus > 0) {
            marriageStatus = PickerUtils.getMaritalStatusOptions(false).get(userDetail.marryStatus - 1);
            marriageView.setText(marriageStatus);
        }

        // weight stays a bare number string, so onClick can find it in getWeightOptions and
        // onProcess can send it unchanged; only the view adds the suffix, so 60 shows "60kg".
        if(userDetail.weight > 0) {
            weight = String.valueOf(userDetail.weight);
            weightView.setText(weight + "kg");
        }

        if(!TextUtils.isEmpty(userDetail.occupation)) {
            profession = userDetail.occupation;
            professionView.setText(profession);
        }

        // Only the display text is restored here; idCardCity stays null.
        if(!TextUtils.isEmpty(userDetail.idCardCity)) {
            householdAddress = userDetail.idCardCity;
            householdView.setText(householdAddress);
        }
    }

    @Override
    public void onClick(View view) {
        // Each single picker opens at the current value's position, or at 0 when the field is
        // empty. The number passed after the option list is the type that onSingleSelected
        // switches on; for example, 4 routes the result to drinkWine.
        switch (view.getId()) {
            case R.id.tv_nation_edit:
                int index = 0;
                if(!TextUtils.isEmpty(nation)) {
                    index = PickerUtils.getEthnicityOptions(false).indexOf(nation);
                }
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getEthnicityOptions(false),
                        0, "", index, pickerListener).show(this);
                break;
            case R.id.tv_children_edit:
                int childrenIndex = 0;
                if(!TextUtils.isEmpty(children)) {
                    childrenIndex = PickerUtils.getChildrenOptions(false).indexOf(children);
                }
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getChildrenOptions(false),
                        1, "", childrenIndex, pickerListener).show(this);
                break;
            case R.id.tv_household_edit:
                // The household field uses the three-level province, city and area picker, whose
                // result arrives in onOptionsSelected.
                DialogUtils.showOptionsPicker(getActivity(), 0, pickerListener);
                break;
            case R.id.tv_marriage_edit:
                int marrageIndex = 0;
                if(!TextUtils.isEmpty(marriageStatus)) {
                    marrageIndex = PickerUtils.getMaritalStatusOptions(false).indexOf(marriageStatus);
                }
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getMaritalStatusOptions(false),
                        2, "", marrageIndex, pickerListener).show(this);
                break;
            case R.id.tv_wine_edit:
                int wineIndex = 0;
                if(!TextUtils.isEmpty(drinkWine)) {
                    wineIndex = PickerUtils.getDrinkingOptions(false).indexOf(drinkWine);
                }
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getDrinkingOptions(false),
                        4, "", wineIndex, pickerListener).show(this);
                break;
            case R.id.tv_smoke_edit:
                int smokeIndex = 0;
                if(!TextUtils.isEmpty(smoking)) {
                    smokeIndex = PickerUtils.getDrinkingFrequencyOptions(false).indexOf(smoking);
                }
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getDrinkingFrequencyOptions(false),
                        5, "", smokeIndex, pickerListener).show(this);
                break;
            case R.id.tv_weight_edit:
                // When weight is unset, the weight picker opens at index 10 instead of 0.
                int weightIndex = 10;
                if(!TextUtils.isEmpty(weight)) {
                    weightIndex = PickerUtils.getWeightOptions(false).indexOf(weight);
                }
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getWeightOptions(false),
                        6, "kg", weightIndex, pickerListener).show(this);
                break;
            case R.id.tv_submit:
                // No field is required; the request carries whatever is set.
                loadDefaultData(2);
                break;
            default:
                break;
        }
    }

    /**
     * Only onSingleSelected and onOptionsSelected update the form; the section and date callbacks
     * do nothing.
     */
    DialogUtils.OnPickerSelectListener pickerListener = new DialogUtils.OnPickerSelectListener() {
        @Override
        public void onSectionSelected(int groupIndex, int itemIndex, int subItemIndex) {

        }

        @Override
        public void onDateSelected(int type, Date date) {

        }

        // type is the picker id passed when the dialog was created
        @Override
        public void onSingleSelected(int type, int position, String content) {
            // Each case stores the chosen string and shows it. Weight gets its kg suffix only in
            // the view, so the weight field stays a bare number.
            switch (type) {
                case 0:
                    nation = content;
                    nationView.setText(nation);
                    break;
                case 1:
                    children = content;
                    childrenView.setText(children);
                    break;
                case 2:
                    marriageStatus = content;
                    marriageView.setText(marriageStatus);
                    break;
                case 3:
                    profession = content;
                    professionView.setText(profession);
                    break;
                case 4:
                    drinkWine = content;
                    wineView.setText(drinkWine);
                    break;
                case 5:
                    smoking = content;
                    smokeView.setText(smoking);
                    break;
                case 6:
                    weight = content;
                    weightView.setText(weight + "kg");
                    break;
            }
        }

        @Override
        public void onOptionsSelected(int provinceIndex, int cityIndex, int areaIndex, int housholdTime, String provinceName, String cityName, String areaName) {
            // The three names are joined with no separator, so names A, B and C show "ABC".
            String addressStr = provinceName + cityName + areaName;
            householdAddress = addressStr;
            householdView.setText(householdAddress);
            // The same three indexes walk PickerUtils' tree from province to city to area to reach
            // the bean whose code onProcess sends as idCardCityId.
            JsonBean.CityBean cityBean = PickerUtils.getInstance().getCityBeans().get(provinceIndex)
                    .getCityList().get(cityIndex).getAreas().get(areaIndex);
            idCardCity = cityBean;
        }
    };
}
