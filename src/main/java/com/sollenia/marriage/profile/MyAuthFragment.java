/*
 * Shows the user's four verification statuses (car, education, property and real name) and opens
 * RealAuthFragment to submit one. onViewCreatedImpl wires the four rows and starts a load;
 * onProcess posts getParams() to user/userAuthentication, and onGet stores the OnlineAuthListInfo
 * and calls bindAuthStates to paint each row. A row click is allowed only when isAuth() holds;
 * otherwise a dialog asks the user to finish real-name verification. The opened fragment receives
 * the type code and any existing record, and its submit listener reloads this screen so the
 * statuses refresh.
 */
package com.sollenia.marriage.profile;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineAuthListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

/**
 * 我的认证的Fragment：房产认证，汽车认证，学历认证，实名认证
 */
public class MyAuthFragment extends UIFragment implements OnClickListener {
    @AttachViewId(R.id.tv_room_auth_txt)
    TextView roomAuthText;
    @AttachViewId(R.id.tv_room_auth_go)
    TextView roomAuthGo;
    @AttachViewId(R.id.tv_car_auth_txt)
    TextView carAuthText;
    @AttachViewId(R.id.tv_car_auth_go)
    TextView carAuthGo;
    @AttachViewId(R.id.tv_edu_auth_txt)
    TextView eduAuthText;
    @AttachViewId(R.id.tv_edu_auth_go)
    TextView eduAuthGo;
    @AttachViewId(R.id.tv_real_auth_txt)
    TextView realAuthText;
    @AttachViewId(R.id.tv_real_auth_go)
    TextView realAuthGo;
    /**
     * Stays null until the first load returns; bindAuthStates and onClick both handle the null
     * case.
     */
    private OnlineAuthListInfo authInfo;

    /**
     * The type picks an icon pair and the state picks its variant, the arrow or check icon, the
     * label and the colour. For example, type 2 with state 0 gives the room_n icon, an arrow,
     * "审核中" and grey text. An unmatched type keeps the car_n icon.
     */
    private void updateAuthItem(TextView txtName, TextView txtAuth, int type, int state) {
        boolean isAuth = (state == 1);
        int resId = R.drawable.icon_auth_car_n;
        Resources res = getResources();
        Drawable authIcon = res.getDrawable(R.drawable.icon_auth_car_n);
        Drawable authStateIcon = getResources().getDrawable(isAuth ? R.drawable.icon_auth_success : R.drawable.icon_arrow_right);
        switch (type) {
        case 3: // 汽车
            resId = isAuth ? R.drawable.icon_auth_car_y : resId;
            authIcon = res.getDrawable(resId);
            break;
        case 2: // 房产
            resId = isAuth ? R.drawable.icon_auth_room_y : R.drawable.icon_auth_room_n;
            authIcon = res.getDrawable(resId);
            break;
        case 4: // 实名
            resId = isAuth ? R.drawable.icon_auth_real_y : R.drawable.icon_auth_real_n;
            authIcon = res.getDrawable(resId);
            break;
        case 5: // 学历
            resId = isAuth ? R.drawable.icon_auth_eudcation_y : R.drawable.icon_auth_eudcation_n;
            authIcon = res.getDrawable(resId);
            break;
        default:
            break;
        }
        // setCompoundDrawables draws nothing useful without bounds, so the row icon is set to a 50
        // dp square here.
        authIcon.setBounds(0, 0, UIUtils.dip2px(50.0F), UIUtils.dip2px(50.0F));
        txtName.setCompoundDrawables(authIcon, null, null, null);
        // The state icon keeps its own minimum size.
        authStateIcon.setBounds(0, 0, authStateIcon.getMinimumWidth(), authStateIcon.getMinimumHeight());
        txtAuth.setCompoundDrawables(null, null, authStateIcon, null);
        // 0. 审核中 1. 已完成 -1. 未认证 其他. 审核失败
        String authStateText = (state == 0) ? "审核中" : (state == 1) ? "已完成" : (state == -1) ? "去认证" : "审核失败";
        txtAuth.setText(authStateText);
        // 判断是否通过认证
        String color = isAuth ? "#48C36F" : "#BFBFBF";
        txtAuth.setTextColor(Color.parseColor(color));
    }

    private void bindAuthStates() {
        if (authInfo == null) {
            return;
        }
        // A type with no record counts as -1, which updateAuthItem shows as "去认证" with an arrow.
        int auth_car = authInfo.getAuthByType(3) == null ? -1 : authInfo
                .getAuthByType(3).status;// 汽车
        int auth_education = authInfo.getAuthByType(5) == null ? -1 : authInfo
                .getAuthByType(5).status;// 学历
        int auth_room = authInfo.getAuthByType(2) == null ? -1 : authInfo
                .getAuthByType(2).status;// 房产认证
        int auth_real_name = authInfo.getAuthByType(4) == null ? -1 : authInfo
                .getAuthByType(4).status;// 实名认证
        updateAuthItem(carAuthText, carAuthGo, 3, auth_car);
        updateAuthItem(eduAuthText, eduAuthGo, 5, auth_education);
        updateAuthItem(roomAuthText, roomAuthGo, 2, auth_room);
        updateAuthItem(realAuthText, realAuthGo, 4, auth_real_name);
    }

    @Override
    public void onClick(View v) {
        // Every row click, the real-name row included, first passes this isAuth() check.
        if (!isAuth()) {
            showAuthDialog("该认证需要先核实身份哦～快去完成实名认证吧！");
            return;
        }
        int id = v.getId();
        Bundle bundle = new Bundle();
        RealAuthFragment fragment = BaseUIFragment.newFragment(getActivity(), RealAuthFragment.class);
        // Row ids map to the same type codes used in bindAuthStates; any other id gives 0.
        int type = 0;
        switch (id) {
        case R.id.tv_car_auth:
            type = 3;
            break;
        case R.id.tv_edu_auth:
            type = 5;
            break;
        case R.id.tv_real_auth:
            type = 4;
            break;
        case R.id.tv_room_auth:
            type = 2;
            break;
        default:
            type = 0;
            break;
        }
        bundle.putInt("type", type);
        // Passes the existing record for this type, or null when nothing is loaded or no record
        // exists.
        bundle.putSerializable("auth", authInfo == null ? null : authInfo.getAuthByType(type));
        fragment.setArguments(bundle);
        // After a successful submission, the list is reloaded so the new state appears.
        fragment.setSubmitListener(new RealAuthFragment.OnAuthSubmitListener() {
            @Override
            public void onSubmitted() {
                // 提交成功后自动刷新
                loadDefaultData(2);
            }
        });
        showFragment(fragment);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_my_auth, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        authInfo = (OnlineAuthListInfo) result;
        bindAuthStates();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... arg2) {
        super.onProcess(action, loadType, arg2);
        String url = OnlineService.buildUrl("user/userAuthentication");
        ArrayList<KeyValuePair> params = getParams();
        return new DataAcquirer<OnlineAuthListInfo>().post(url, params, new OnlineAuthListInfo());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("我的认证");
        view.findViewById(R.id.tv_room_auth).setOnClickListener(this);
        view.findViewById(R.id.tv_car_auth).setOnClickListener(this);
        view.findViewById(R.id.tv_edu_auth).setOnClickListener(this);
        view.findViewById(R.id.tv_real_auth).setOnClickListener(this);
        // Starts the first load; the rows keep their layout defaults until onGet binds them.
        loadDefaultData(2);

    }

}
