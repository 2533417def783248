/*
 * Asks a new user to fill in nickname, gender, birthday, city, income, expected marriage time and
 * an optional WeChat id, then sends them to user/updateUserBaseInfo. Taps on the text fields open
 * picker dialogs, and the shared pickerListener writes each choice into both a String or city
 * field and its TextView. Submit checks the required fields in a fixed order before calling
 * loadDefaultData(2). onProcess turns each picked label back into a 1-based index for the request,
 * and onGet then opens LoginDetailHeadFragment and closes this screen. Back is blocked, so the
 * form can only be left by submitting.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.JsonBean;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.PickerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LoginEditDetailFragment extends UIFragment implements View.OnClickListener {
    @AttachViewId(R.id.tv_nickname_edit)
    EditText nicknameEdit;
    @AttachViewId(R.id.tv_sex_edit)
    TextView sexText;
    @AttachViewId(R.id.tv_sex_birthday)
    TextView birthdayText;
    @AttachViewId(R.id.tv_location_edit)
    TextView locationText;
    @AttachViewId(R.id.tv_income_edit)
    TextView incomeText;
    @AttachViewId(R.id.tv_time_edit)
    TextView expectTimeText;
    @AttachViewId(R.id.tv_wx_edit)
    EditText wechatEdit;

    /**
     * sex, income and expectMarryTime hold the exact option text the picker returned; onProcess
     * finds that text again in the same option lists to get the number it sends.
     */
    private String sex;
    private String birthday;
    /**
     * The area picked at the third level of the location picker; its code is sent as liveCityId,
     * and null means no location has been chosen yet.
     */
    private JsonBean.CityBean city;
    private String constellation;
    private String income;
    private String expectMarryTime;
    private String location;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Together with the hidden back button and onKeyDown, this keeps the user from leaving the
        // form by gesture.
        setSlideable(false);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_login_edit_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("完善资料");
        getTitleBar().setBackVisbile(false);
        sexText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        incomeText.setOnClickListener(this);
        locationText.setOnClickListener(this);
        expectTimeText.setOnClickListener(this);
        view.findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    DialogUtils.OnPickerSelectListener pickerListener = new DialogUtils.OnPickerSelectListener() {
        @Override
        public void onSingleSelected(int requestCode, int index, String data) {
            // request codes: 0 gender, 4 year income, 5 expected marry time
            switch (requestCode) {
                // These case values must match the request codes passed to
                // createSinglePickerDialog in onClick, or a choice is stored in the wrong field.
                case 0:
                    sex = data;
                    sexText.setText(sex);
                    break;
                case 4:
                    income = data;
                    incomeText.setText(income);
                    break;
                case 5:
                    expectMarryTime = data;
                    expectTimeText.setText(expectMarryTime);
                    break;
            }
        }

        @Override
        public void onDateSelected(int requestCode, Date data) {
            // Formats in the default locale as yyyy-MM-dd, so a picked date of 8 March 1995 is
            // stored and shown as 1995-03-08.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            birthday = sdf.format(data);
            birthdayText.setText(birthday);
            // The star sign is derived from the same Date, so choosing a new birthday also
            // replaces constellation.
            constellation = PickerUtils.getConstellation(data);
        }

        @Override
        public void onOptionsSelected(int option1, int option2, int option3, int options4,
                                      String opt1tx, String opt2tx, String opt3tx) {
            // The displayed location is just the three labels joined with no separator.
            location = opt1tx + opt2tx + opt3tx;
            locationText.setText(location);
            // option1, option2 and option3 index the province, city and area levels of
            // PickerUtils' city tree, so they must come from that same tree.
            city = PickerUtils.getInstance().getCityBeans().get(option1).getCityList().get(option2).getAreas().get(option3);

        }

        @Override
        public void onSectionSelected(int index, int year, int month) {

        }
    };

    @Override
    public void onClick(View v) {
        // Closes the soft keyboard that the nickname or WeChat EditText may have opened, so it
        // does not cover the dialog.
        UIUtils.hideInputMethod(getActivity());
        switch (v.getId()) {
            case R.id.tv_sex_edit:
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getGenderOptions(), 0, "", 0, pickerListener).show(this);
                break;
            case R.id.tv_sex_birthday:
                DialogUtils.createDatePickerView(getActivity(), 1, pickerListener).show(true);
                break;
            case R.id.tv_location_edit:
                DialogUtils.showOptionsPicker(getActivity(), 0, pickerListener);
                break;
            case R.id.tv_income_edit:
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getIncomeOptions(false), 4, "", 0, pickerListener).show(this);
                break;
            case R.id.tv_time_edit:
                DialogUtils.createSinglePickerDialog(getActivity(), PickerUtils.getWithinYearOptions(false), 5, "", 0, pickerListener).show(this);
                break;
            case R.id.tv_submit:
                // The first missing field shows its toast and stops the submit; WeChat is the one
                // field not checked here.
                if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
                    ToastUtils.showShort(getActivity(), "请选择昵称");
                    return;
                } else if (TextUtils.isEmpty(sex)) {
                    ToastUtils.showShort(getActivity(), "请选择性别");
                    return;
                } else if (TextUtils.isEmpty(birthday)) {
                    ToastUtils.showShort(getActivity(), "请选择生日");
                    return;
                } else if (city == null) {
                    ToastUtils.showShort(getActivity(), "请选择城市");
                    return;
                } else if (TextUtils.isEmpty(income)) {
                    ToastUtils.showShort(getActivity(), "请选择收入");
                    return;
                } else if (TextUtils.isEmpty(expectMarryTime)) {
                    ToastUtils.showShort(getActivity(), "请选择期望结婚时间");
                    return;
                }
                loadDefaultData(2);
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据接口
     */
    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        super.onProcess(action, loadType, args);

        String url = OnlineService.buildUrl("user/updateUserBaseInfo");
        ArrayList<KeyValuePair> params = getParams();

        // indexOf(...) + 1 makes the value 1-based: if sex equals the second gender option, "2" is
        // sent, and text not found in the list gives -1 + 1, which is "0".
        params.add(new KeyValuePair("sex", "" + (PickerUtils.getGenderOptions().indexOf(sex) + 1)));
        params.add(new KeyValuePair("nickName", nicknameEdit.getText().toString()));
        params.add(new KeyValuePair("birthday", birthday));
        params.add(new KeyValuePair("constellation", "" + (PickerUtils.getConstellationOptions(false).indexOf(constellation) + 1)));
        params.add(new KeyValuePair("yearIncome", "" + (PickerUtils.getIncomeOptions(false).indexOf(income) + 1)));
        // city is non-null at this point only because the submit check rejects a null city before
        // loadDefaultData(2).
        params.add(new KeyValuePair("liveCityId", city.getCode()));
        params.add(new KeyValuePair("expectMarryTime", "" + (PickerUtils.getWithinYearOptions(false).indexOf(expectMarryTime) + 1)));
        // wechat is added only when the field is non-empty, so an empty box leaves the parameter
        // out of the request.
        if (!TextUtils.isEmpty(wechatEdit.getText().toString())) {
            params.add(new KeyValuePair("wechat", wechatEdit.getText().toString()));
        }
        return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());

    }

    /**
     * @return 监听事件
     */
    @Override
    public String[] getFriendIds(Bundle savedInstance) {
        // Returns a single id, main_refresh, for the framework's friend-notification mechanism.
        return new String[]{"main_refresh"
        };
    }


    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        // The response is not inspected; on each call the next step, LoginDetailHeadFragment, is
        // opened before this fragment finishes.
        super.onGet(action, loadType, result, params);
        loadUserDetail();
        showFragment(BaseUIFragment.newFragment(getActivity(), LoginDetailHeadFragment.class));
        notifyFriendsDataChange();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so it does nothing on this screen; other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
