/*
 * Collects free-text feedback, shows a running character count and posts the text to the server.
 * The title-bar "提交" action rejects empty input, hides the keyboard and calls loadDefaultData(2).
 * onProcess then posts the text as "content", and onGet shows a success toast and closes the
 * screen. The configured customer-service WeChat id is shown when one is set.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

public class FeedbackFragment extends UIFragment {
    @AttachViewId(R.id.el_edit)
    EditText feedbackEdit;
    @AttachViewId(R.id.tv_number)
    TextView countView;
    @AttachViewId(R.id.service_wx)
    TextView wechatView;

    /**
     * Supplies serviceWechat, which is shown in wechatView.
     */
    @SystemService("service_config")
    ConfigService configService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_feedback, null);
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Reached after the post completes; the toast is shown before finish() closes the screen.
        ToastUtils.showShort(getActivity(), "反馈成功");
        finish();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        String apiurl = OnlineService.buildUrl("user/userFeedback");
        ArrayList<KeyValuePair> kvs = getParams();
        // Whatever is in the field when the request is built is sent unchanged.
        kvs.add(new KeyValuePair("content", feedbackEdit.getText().toString()));
        DataAcquirer<BaseObject> da = new DataAcquirer<>();
        return da.post(apiurl, kvs, new BaseObject());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("反馈意见");
        getTitleBar().setRightText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a zero length is rejected, so input made only of spaces is still submitted.
                if (feedbackEdit.getText().length() == 0) {
                    ToastUtils.showShort(getActivity(), "请输入反馈内容");
                    return;
                }
                UIUtils.hideInputMethod(getActivity());
                loadDefaultData(2);
            }
        });

        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against 100, for example 37 characters gives "37/100".
                // The counter only displays the number and stops no input.
                countView.setText(charSequence.toString().length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // When serviceWechat is null or empty, wechatView keeps the text set in the layout.
        if (!TextUtils.isEmpty(configService.getConfig().serviceWechat)) {
            wechatView.setText(configService.getConfig().serviceWechat);
        }
    }
}
