/*
 * Lets the signed-in user change their password by confirming an SMS code sent to their account's
 * mobile number and then posting the new password. The phone field is filled from loginService and
 * locked. Tapping the send or resend view asks SMSSDK for a code, and smsEventHandler handles the
 * SDK's callbacks on the main looper. A successful send records lastSendTime and starts
 * timerHandler, which redraws a 60-second countdown once a second until re-sending is allowed
 * again. The title bar's confirm text submits the code; once it is accepted, loadDefaultData(2)
 * leads to onProcess posting the password and code, and onGet stores the returned user ID and
 * closes the fragment. registerSmsListener in onViewCreatedImpl is paired with
 * unregisterSmsListener in onDestroyImpl.
 */
package com.sollenia.marriage.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineUserInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

public class ModifyPsdFragment extends UIFragment implements OnClickListener {

    /**
     * Shows the account's mobile number, set in onViewCreatedImpl and disabled there, so codes
     * always go to the registered number.
     */
    @AttachViewId(R.id.et_old)
    private EditText phoneEdit;

    @AttachViewId(R.id.et_new)
    private EditText codeEdit;

    @AttachViewId(R.id.et_new1)
    private EditText passwordEdit;

    @SystemService("login_srv")
    LoginService loginService;

    @AttachViewId(R.id.tv_time)
    private TextView countdownView;

    @AttachViewId(R.id.tv_re_send)
    TextView resendView;

    @AttachViewId(R.id.new_image)
    TextView sendCodeView;

    // 上一次发送验证码时间
    private long lastSendTime;

    // 验证码倒计时
    private Handler timerHandler;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Copies the SDK's event, result and data into a Message and hands it to a Handler bound to
     * the main looper, so the view changes and toasts below run on the main thread whichever
     * thread calls afterEvent.
     */
    private EventHandler smsEventHandler = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            new Handler(Looper.getMainLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    int event = msg.arg1;
                    int result = msg.arg2;
                    Object data = msg.obj;
                    // 2: 获取验证码, 3: 提交验证码, -1: 成功
                    if (event == 2) {
                        // On a successful send, the send view stays disabled and resend stays
                        // hidden; message 1 starts the countdown, and handleMessageImpl re-enables
                        // both once 60 seconds have passed.
                        if (result == -1) {
                            sendCodeView.setEnabled(false);
                            resendView.setVisibility(View.GONE);
                            lastSendTime = System.currentTimeMillis();
                            timerHandler.sendEmptyMessage(1);
                            Toast.makeText(getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // On a failed send, both controls are restored at once so the user can
                            // retry; data is cast to Throwable on this path.
                            sendCodeView.setEnabled(true);
                            resendView.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
                            ((Throwable) data).printStackTrace();
                        }
                        // Replaces the loading view shown by requestVerifyCode or checkVerifyCode,
                        // whatever the outcome.
                        showContent();
                    } else if (event == 3) {
                        if (result == -1) {
                            Toast.makeText(getContext(), "验证成功", Toast.LENGTH_SHORT).show();
                            // The password request is only sent after the SDK accepts the code.
                            loadDefaultData(2);
                        } else {
                            Toast.makeText(getContext(), "验证失败", Toast.LENGTH_SHORT).show();
                            ((Throwable) data).printStackTrace();
                        }
                        showContent();
                    }
                    return false;
                }
            }).sendMessage(msg);
        }

    };

    /**
     * Remaining time is lastSendTime + 60000 - now. For example, 12500 ms after a send it is
     * 47500, which shows "(47s)" and schedules the next tick 1 s later. Once it goes negative, the
     * controls are restored and no further tick is queued, which ends the loop.
     */
    private void handleMessageImpl(Message msg) {
        if (msg.what == 1) {
            long time = lastSendTime + 60 * 1000L - System.currentTimeMillis();
            if (time < 0) {
                sendCodeView.setEnabled(true);
                resendView.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);
            } else {
                countdownView.setText("(" + (int) (time / 1000L) + "s)");
                countdownView.setVisibility(View.VISIBLE);
                Message countDown = timerHandler.obtainMessage(1);
                timerHandler.sendMessageDelayed(countDown, 1000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_image || id == R.id.tv_re_send) {
            requestVerifyCode(phoneEdit.getText().toString());
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_modify_psd, null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        UIUtils.hideInputMethod(getActivity());
        // Drops any pending tick so the countdown chain does not keep touching views after the
        // fragment is destroyed.
        timerHandler.removeMessages(1);
        unregisterSmsListener();
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        Toast.makeText(getContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
        //设置新的用户ID
        loginService.getCurrentUser().userId = ((OnlineUserInfo) result).userItem.userId;
        loginService.saveCurrentUser();
        finish();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        // Sends the session token, the new password and the SMS code the user typed.
        String url = OnlineService.buildUrl("/user/modifyPassword");
        ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
        pairs.add(new KeyValuePair("token", getToken()));
        pairs.add(new KeyValuePair("password", passwordEdit.getText().toString()));
        pairs.add(new KeyValuePair("code", codeEdit.getText().toString()));
        return new DataAcquirer<OnlineUserInfo>().post(url, pairs, new OnlineUserInfo());
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("更改密码");
        registerSmsListener();
        // Created here, before any send can succeed, because smsEventHandler's success path and
        // handleMessageImpl both post to it.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                handleMessageImpl(msg);
            }
        };
        codeEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        phoneEdit.addTextChangedListener(watcher);
        getTitleBar().setRightText("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVerifyCode(phoneEdit.getText().toString(), codeEdit.getText().toString());
            }
        });
        view.findViewById(R.id.new_image).setOnClickListener(this);
        view.findViewById(R.id.tv_re_send).setOnClickListener(this);
        phoneEdit.setText(loginService.getUserDetailInfo().mobile);
        phoneEdit.setEnabled(false);
    }

    private void registerSmsListener() {
        SMSSDK.setAskPermisionOnReadContact(true);
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    private void unregisterSmsListener() {
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    /**
     * Only the field's text is checked for emptiness. The loading view is shown and both send
     * controls are disabled immediately, to block repeat taps until smsEventHandler reports the
     * result.
     */
    private void requestVerifyCode(String phone) {
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            return;
        }
        SMSSDK.getVerificationCode("86", phone);
        getLoadingView().showLoading("获取验证码...");
        sendCodeView.setEnabled(false);
        resendView.setVisibility(View.GONE);
    }

    /**
     * Returns silently, with no message, if the phone, code or new password is empty; otherwise it
     * shows loading and asks the SDK to verify the code.
     */
    private void checkVerifyCode(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            return;
        }
        getLoadingView().showLoading("验证中...");
        SMSSDK.submitVerificationCode("86", phone, code);
    }
}
