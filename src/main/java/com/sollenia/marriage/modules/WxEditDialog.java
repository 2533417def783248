/*
 * Lets the user enter a WeChat ID and saves it. Confirm rejects empty input, hides the keyboard
 * and starts load action 2. onProcess posts the ID to user/updateUserBaseInfo along with the
 * stored profile fields. onGet then writes the ID into the current user, opens the coin dialog,
 * logs an analytics event and finishes. Cancel and close only dismiss the dialog.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑微信号弹出框
 */
public class WxEditDialog extends BaseDialogFragment implements View.OnClickListener {

    @AttachViewId(R.id.et_edit)
    EditText inputEdit;
    @AttachViewId(R.id.tv_confirm)
    TextView confirmText;
    @AttachViewId(R.id.tv_cancel)
    TextView cancelText;

    /**
     * Supplies the current user and the profile details. Both must be loaded before confirm, since
     * onProcess and onGet read them without null checks.
     */
    @SystemService("login_srv")
    LoginService loginService;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Only empty text is rejected, so input made of spaces alone is sent.
                if(TextUtils.isEmpty(inputEdit.getText().toString())) {
                    ToastUtils.showShort(getActivity(), "请输入微信号");
                    return;
                }
                UIUtils.hideInputMethod(getActivityIn());
                // onProcess and onGet do not check the action id, so any id reaches the same
                // update.
                loadDefaultData(2);
                break;
            case R.id.tv_cancel:
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        // Neither action nor result is checked, so every finished load takes this success path.
        super.onGet(action, loadType, result, params);
            //输入微信号成功
            loginService.getCurrentUser().wechat = inputEdit.getText().toString();
            // The coin dialog is shown from this one before it finishes, then the input-success
            // event is logged.
            DialogUtils.createWxCoinDialog(getActivity()).show(this);
            UMengUtils.onEvent("client_Marryu99_DataPage_WeChat_InputSuc_trigger");
            finish();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... inputs) {
        // The base result is discarded, and every call sends the same update request.
        super.onProcess(action, loadType, inputs);
        //输入微信号
        String url = OnlineService.buildUrl("user/updateUserBaseInfo");
        List<KeyValuePair> params = new ArrayList<KeyValuePair>();
        params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
        params.add(new KeyValuePair("wechat", inputEdit.getText().toString()));
        // The update resends the current nickname, sex, birthday, expected marriage time and
        // constellation with the new ID. All of them come from getUserDetailInfo, which must not
        // be null.
        params.add(new KeyValuePair("nickName", loginService.getUserDetailInfo().nickName));
        params.add(new KeyValuePair("sex", String.valueOf(loginService.getUserDetailInfo().sex)));
        params.add(new KeyValuePair("birthday", loginService.getUserDetailInfo().birthday));
        params.add(new KeyValuePair("expectMarryTime", String.valueOf(loginService.getUserDetailInfo().expectMarryTime)));
        params.add(new KeyValuePair("constellation", String.valueOf(loginService.getUserDetailInfo().constellation)));
        DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
        BaseObject object = acquirer.post(url, params, new BaseObject());
        return object;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        // The close icon shares the cancel branch in onClick.
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }
}
