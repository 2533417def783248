/*
 * Lets the user edit one profile text, either the self-introduction or the nickname, chosen by the
 * "type" argument (1 or 2), and posts it to the server. Tapping confirm hides the keyboard and
 * calls loadDefaultData(2). onProcess then posts the text, and onGet refreshes the cached user
 * details and closes the screen. Both kinds post to the same "user/updateIntroduction" path and
 * differ only in the parameter name. Any other type sets no title or text and posts no field.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

public class EditSignFragment extends UIFragment {

    @AttachViewId(R.id.et_edit)
    EditText editText;
    @AttachViewId(R.id.tv_confirm)
    TextView confirmView;

    /**
     * 1 means introduction, 2 means nickname; any other value leaves the field out of the request.
     */
    private int editType;

    @SystemService("login_srv")
    LoginService loginService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Bundle.getInt returns 0 when "type" is missing, so no branch matches; getArguments()
        // must not be null here.
        editType = getArguments().getInt("type");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_edit_sign, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // The cache is refreshed before finish() so the screen shown next can read the new value.
        loginService.refreshUserDetailInfo();
        finish();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        String apiurl = OnlineService.buildUrl("user/updateIntroduction");
        ArrayList<KeyValuePair> kvs = getParams();
        if (editType == 1) {
            // The text is read when the request is built, not when the confirm button is tapped.
            kvs.add(new KeyValuePair("introduction", editText.getText().toString()));
        } else if (editType == 2) {
            kvs.add(new KeyValuePair("nickName", editText.getText().toString()));
        }
        DataAcquirer<BaseObject> da = new DataAcquirer<>();
        return da.post(apiurl, kvs, new BaseObject());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // ADJUST_PAN pans the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.hideInputMethod(getActivity());
                // Starts the load whose request onProcess builds and whose result reaches onGet.
                loadDefaultData(2);
            }
        });

        // If the cached user details are null, the exception is only printed and the field stays
        // empty instead of crashing the screen.
        try {

            if (editType == 1) {
                getTitleBar().setTitle("自我介绍");
                editText.setText(loginService.getUserDetailInfo().introduction);
                // setMaxEms bounds the view's width in ems: 200 for an introduction and 16 for a
                // nickname.
                editText.setMaxEms(200);
            } else if (editType == 2) {
                getTitleBar().setTitle("修改昵称");
                editText.setText(loginService.getUserDetailInfo().nickName);
                editText.setMaxEms(16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
