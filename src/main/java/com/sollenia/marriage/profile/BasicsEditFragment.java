/*
 * Edits the signed-in user's basic profile and submits it to the server. onViewCreatedImpl wires
 * the picker fields to onClick and, when LoginService has cached details, fillUserInfo copies them
 * into the views and into the string fields that hold each choice. onClick opens pickers whose
 * results come back through pickerListener and update those same fields. The submit button checks
 * the required fields and calls loadDefaultData(2). onProcess turns the fields into request
 * parameters, mostly as 1-based option indexes, and onGet updates local state and closes the
 * screen.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.JsonBean;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.PickerUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BasicsEditFragment extends UIFragment implements View.OnClickListener{

    @AttachViewId(R.id.tv_nickname_edit)
    EditText nicknameEdit;
    @AttachViewId(R.id.tv_wx_edit)
    EditText wechatEdit;
    @AttachViewId(R.id.tv_sex_edit)
    TextView sexView;
    @AttachViewId(R.id.tv_sex_birthday)
    TextView birthdayView;
    @AttachViewId(R.id.tv_height_edit)
    TextView heightView;
    @AttachViewId(R.id.tv_constellation_edit)
    TextView constellationView;
    @AttachViewId(R.id.tv_income_edit)
    TextView incomeView;
    @AttachViewId(R.id.tv_location_edit)
    TextView locationView;
    @AttachViewId(R.id.tv_time_edit)
    TextView expectTimeView;

    @SystemService("login_srv")
    LoginService loginService;

    /**
     * These hold the picker display strings, not server codes. sex, income, expectMarryTime and
     * constellation become 1-based indexes only in onProcess.
     */
    private String sex;
    private String birthday;
    private String height;
    private String constellation;
    private String income;
    private String location;
    private String expectMarryTime;

    /**
     * Set only by onOptionsSelected, so liveCityId is sent only when a location was picked on this
     * screen. The city text that fillUserInfo fills in does not set it.
     */
    private JsonBean.CityBean city;
    private OnlineMarryUserDetailInfo userDetail;

    @Override
    public void onClick(View v) {
        // Hides the keyboard first so that a picker is not covered by it while a text field has
        // focus.
        UIUtils.hideInputMethod(getActivity());
        switch (v.getId()) {
            case R.id.tv_sex_edit:
                // The picker opens at option 0 when no sex is chosen yet, and otherwise at the
                // index of the current value in the gender options.
                int sexChoose = 0;
                if (!TextUtils.isEmpty(sex)) {
                    sexChoose = PickerUtils.getGenderOptions().indexOf(sex);
                }
                // The third argument is the pick type that comes back in onSingleSelected, here 0.
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getGenderOptions(),
                        0, "", sexChoose, pickerListener)
                        .show(this);
                break;
            case R.id.tv_sex_birthday:
                // Pick type 1. The result returns through onDateSelected, which also works out the
                // constellation.
                DialogUtils.createDatePickerView(getActivity(), 1, pickerListener).show(true);
                break;
            case R.id.tv_height_edit:
                // With no current height the picker opens at index 10 of the height options.
                int heightChoose = 10;
                if (!TextUtils.isEmpty(height)) {
                    heightChoose = PickerUtils.getHeightOptions(false).indexOf(height);
                }
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getHeightOptions(false),
                        2, "厘米", heightChoose, pickerListener)
                        .show(this);
                break;
            case R.id.tv_income_edit:
                int incomeChoose = 0;
                if (!TextUtils.isEmpty(income)) {
                    incomeChoose = PickerUtils.getIncomeOptions(false).indexOf(income);
                }
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getIncomeOptions(false),
                        4, "", incomeChoose, pickerListener)
                        .show(this);
                break;
            case R.id.tv_location_edit:
                // Opens a three-level picker. The result arrives in onOptionsSelected with the
                // index of each column.
                DialogUtils.showOptionsPicker(getActivity(), 0, pickerListener);
                break;
            case R.id.tv_time_edit:
                int expectTimeChoose = 0;
                if (!TextUtils.isEmpty(expectMarryTime)) {
                    expectTimeChoose = PickerUtils.getWithinYearOptions(false).indexOf(expectMarryTime);
                }
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getWithinYearOptions(false),
                        5, "", expectTimeChoose, pickerListener)
                        .show(this);
                break;
            case R.id.tv_submit:
                // Nickname, sex, birthday and expected marriage time are required, and each check
                // shows a toast and returns before any request is made. Height, income, location
                // and the WeChat field may stay empty.
                if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
                    ToastUtils.showShort(getActivity(), "请选择昵称");
                    return;
                }
                if (TextUtils.isEmpty(sex) ) {
                    ToastUtils.showShort(getActivity(), "请选择性别");
                    return;
                }
                if (TextUtils.isEmpty(birthday)) {
                    ToastUtils.showShort(getActivity(), "请选择生日");
                    return;
                }
                if (TextUtils.isEmpty(expectMarryTime)) {
                    ToastUtils.showShort(getActivity(), "请选择期望结婚时间");
                    return;
                }
                // Starts the update request with action 2. onProcess builds it and onGet handles a
                // success.
                loadDefaultData(2);
        }

    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_basics_edit, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Copies the submitted WeChat text into the cached user item, because fillUserInfo reads
        // it from there rather than from the user details.
        getUserItem().wechat = wechatEdit.getText().toString();
        // Refreshes the details held by LoginService and reloads config, then shows a confirmation
        // and closes this screen.
        loginService.refreshUserDetailInfo();
        loadConfig();
        ToastUtils.showShort(getActivity(), "修改成功");
        finish();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... extra) {
        super.onProcess(action, loadType, extra);

        // onProcess ignores action and loadType and always builds this one update request.
        String url = OnlineService.buildUrl("user/updateUserBaseInfo");
        ArrayList<KeyValuePair> params = getParams();

        // Sent as the option's 1-based index, the reverse of get(sex - 1) in fillUserInfo. With
        // the second gender option chosen, indexOf gives 1 and "2" is sent.
        params.add(new KeyValuePair("sex",
                String.valueOf((PickerUtils.getGenderOptions().indexOf(sex))+1)));
        params.add(new KeyValuePair("nickName", nicknameEdit.getText().toString()));
        params.add(new KeyValuePair("birthday", birthday));
        // Always sent. The constellation comes from the birthday, not from a picker of its own.
        params.add(new KeyValuePair("constellation",
                String.valueOf(PickerUtils.getConstellationOptions(false).indexOf(constellation)+1)));
        if (!TextUtils.isEmpty(height)) {
            // Height is sent as the picked string itself, not as an index.
            params.add(new KeyValuePair("height", height));
        }
        if (!TextUtils.isEmpty(income)) {
            params.add(new KeyValuePair("yearIncome",
                    String.valueOf(PickerUtils.getIncomeOptions(false).indexOf(income)+1)));
        }
        if (city != null) {
            // Sends the code of the entry chosen at the third picker level.
            params.add(new KeyValuePair("liveCityId", city.getCode()));
        }
        params.add(new KeyValuePair("expectMarryTime",String.valueOf(
                PickerUtils.getWithinYearOptions(false).indexOf(expectMarryTime)+1)));
        if (!TextUtils.isEmpty(wechatEdit.getText().toString())) {
            params.add(new KeyValuePair("wechat", wechatEdit.getText().toString()));
        }
        return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getTitleBar().setTitle("编辑基本资料");
        sexView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        heightView.setOnClickListener(this);
        // No case in onClick handles this view, so a tap on it only hides the keyboard. Its text
        // follows the birthday.
        constellationView.setOnClickListener(this);
        incomeView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        expectTimeView.setOnClickListener(this);
        contentView.findViewById(R.id.tv_submit).setOnClickListener(this);
        // With no cached details the form starts blank, and every required field must be picked.
        userDetail = loginService.getUserDetailInfo();
        if (userDetail != null) {
            fillUserInfo();
        }
    }

    private void fillUserInfo() {
        if (!TextUtils.isEmpty(userDetail.nickName)) {
            nicknameEdit.setText(userDetail.nickName);
        }
        // Server codes start at 1, so code n maps to option n - 1 and 0 means unset. Once a sex is
        // stored the field is disabled and can't be changed here.
        if (userDetail.sex > 0) {
            sex = PickerUtils.getGenderOptions().get(userDetail.sex - 1);
            sexView.setText(sex);
            sexView.setEnabled(false);
        }
        if (userDetail.height > 0) {
            // Height is kept as the plain number string and shown with a "cm" suffix, so 170 is
            // stored as "170" and shown as "170cm".
            height = String.valueOf(userDetail.height);
            heightView.setText(height + "cm");
        }
        if (userDetail.yearIncome > 0) {
            income = PickerUtils.getIncomeOptions(false).get(userDetail.yearIncome - 1);
            incomeView.setText(income);
        }
        if (userDetail.expectMarryTime > 0) {
            expectMarryTime = PickerUtils.getWithinYearOptions(false).get(userDetail.expectMarryTime - 1);
            expectTimeView.setText(expectMarryTime);
        }
        if (!TextUtils.isEmpty(userDetail.liveCity)) {
            locationView.setText(userDetail.liveCity);
        }
        if (!TextUtils.isEmpty(getUserItem().wechat)) {
            wechatEdit.setText(getUserItem().wechat);
        }
        // The birthday is parsed as yyyy-MM-dd only to work out the constellation. The stored
        // string is sent back unchanged.
        if (!TextUtils.isEmpty(userDetail.birthday)) {
            birthday = userDetail.birthday;
            birthdayView.setText(birthday);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = format.parse(userDetail.birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            constellation = PickerUtils.getConstellation(date);
            constellationView.setText(constellation);
        }
        // When isAuth() returns true the birthday can't be edited: its drawables are removed and
        // the view is disabled.
        if (isAuth()) {
            birthdayView.setCompoundDrawables(null, null, null, null);
            birthdayView.setEnabled(false);
        }
    }

    /**
     * Receives every picker result started from onClick. Each handler writes both the field that
     * onProcess reads and the matching view.
     */
    DialogUtils.OnPickerSelectListener pickerListener =
            new DialogUtils.OnPickerSelectListener() {
                @Override
                public void onSingleSelected(int pickType, int option1, String value) {
                    // pick types: 0 sex, 2 height, 4 income, 5 expected marriage time
                    switch (pickType) {
                        case 2:
                            height = value;
                            heightView.setText(height + "cm");
                            break;
                        case 4:
                            income = value;
                            incomeView.setText(income);
                            break;
                        case 0:
                            sex = value;
                            sexView.setText(sex);
                            break;
                        case 5:
                            expectMarryTime = value;
                            expectTimeView.setText(expectMarryTime);
                    }
                }

                @Override
                public void onOptionsSelected(int option1, int option2, int option3, int pickType,
                                              String value1, String value2, String value3) {
                    // Shows the three names joined with no separator. The city to send is found by
                    // walking the same indexes into the PickerUtils city tree: option1 at the
                    // first level, option2 at the second and option3 at the third.
                    location = value1 + value2 + value3;
                    locationView.setText(location);
                    JsonBean jsonBean = PickerUtils.getInstance().getCityBeans().get(option1);
                    JsonBean.CityBean cityBean = jsonBean.getCityList().get(option2);
                    city = cityBean.getAreas().get(option3);
                }

                @Override
                public void onDateSelected(int pickType, Date date) {
                    // Formats with yyyy-MM-dd, the same pattern fillUserInfo parses, and works out
                    // the constellation again so that both stay in step.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    birthday = format.format(date);
                    birthdayView.setText(birthday);
                    constellation = PickerUtils.getConstellation(date);
                    constellationView.setText(constellation);
                }

                @Override
                public void onSectionSelected(int pickType, int content, int gender) {
                }
            };
}
