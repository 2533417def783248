/*
 * Runs a phone-number sign-in screen that logs in either with an SMS verification code or with a
 * password. Edits to the phone field enable the submit and send-code buttons. Sending a code goes
 * through SMSSDK, whose callbacks are moved to the main thread and handled by helpHandler; that
 * handler starts a 60-second resend countdown on timerHandler or, once a code is verified, hands
 * off to LoginService. Password mode skips the SMS step and calls LoginService directly, and
 * loginListener reports the outcome and saves the phone number so it can be prefilled next time.
 * The SMS handler is registered when the view is created and unregistered on login success and on
 * view teardown; a debug flag bypasses the SMS calls.
 */
package com.sollenia.marriage.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.App;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.main.WebFragment;
import com.sollenia.marriage.services.login.LoginListener;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.StringUtils;
import com.sollenia.marriage.utils.UMengUtils;

import java.util.ArrayList;

public class RegisterFragment extends UIFragment {
    /**
     * The message code that timerHandler uses for the resend countdown. Whether a message of this
     * kind is pending is also how the phone watcher tells that the countdown is still running.
     */
    private static final int MSG_RESEND_TIMER = 1;

    private ImageView agreeCheck;
    private TextView agreementText;

    private EditText phoneEdit;
    @AttachViewId(R.id.et_register_psw)
    EditText pswEdit;
    private TextView nextButton;
    private TextView pswLoginText;

    @AttachViewId(R.id.tv_send_code)
    TextView sendCodeButton;

    private Handler timerHandler;

    /**
     * Starts checked, so the agreement icon is drawn selected and the submit button works without
     * a tap on the check first.
     */
    private boolean agreed = true;
    /**
     * True for 2000 ms after the first back press. A second press inside that window exits the
     * app.
     */
    private boolean exitPending = false;

    /**
     * Starts true, so the screen opens in SMS-code mode. Both toggleLoginMode and the login paths
     * read it.
     */
    private boolean codeMode = true;  // 验证码模式

    /**
     * Set when the SDK confirms a code was sent. The countdown measures its 60 seconds from this
     * time.
     */
    private long lastSendTime;

    private Handler.Callback helpHandler;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        setStatusBarEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootview = View.inflate(getContext(),
                R.layout.layout_register, null);
        return rootview;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        UIUtils.hideInputMethod(getActivity());
        // Drops any pending countdown tick so that handleMessageImpl does not update the send
        // button after its view is gone.
        timerHandler.removeMessages(MSG_RESEND_TIMER);
        // Pairs with the registration in onViewCreatedImpl, so SMS results stop reaching this page
        // once its views are torn down.
        unregisterSmsCallbacks();
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Action 1 is the mobile check built in onProcess. Its result lets the user ask for a code
        // again.
        if (action == 1) {
            sendCodeButton.setEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Within 2000 ms of the first press, this second press exits the app and finishes the
            // activity.
            if (exitPending) {
                ((App) BaseApp.getContext()).exitApp();
                getActivity().finish();
            } else {
                //提示再按一次后退键退出程序
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
                }
                exitPending = true;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
            // Consuming every back press keeps the first press from leaving the page; it only
            // shows the hint.
            return true;
        }
        return false;
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        switch (action) {
            case 1:
                String url = OnlineService.buildUrl("/user/checkMobile");
                ArrayList<KeyValuePair> kv = new ArrayList<>();
                // Spaces are stripped before posting, so "123 456" is sent as "123456". Any action
                // other than 1 falls through and returns null.
                kv.add(new KeyValuePair("mobile", phoneEdit.getText().toString().replaceAll(" ", "")));
                BaseObject bo = new DataAcquirer<BaseObject>().post(url, kv, new BaseObject());
                return bo;
        }
        return null;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        registerSmsCallbacks();

        // Ticks are routed to handleMessageImpl, which reschedules itself once a second while the
        // countdown runs.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMessageImpl(msg);
            }
        };

        LoginService srv = (LoginService) getSystemService("login_srv");

        phoneEdit = (EditText) view.findViewById(R.id.et_register_phone);
        phoneEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isValidPhone(phoneEdit.getText().toString())) {
                    nextButton.setEnabled(true);
                    // While the resend countdown is still ticking, the send button stays disabled.
                    sendCodeButton.setEnabled(!timerHandler.hasMessages(MSG_RESEND_TIMER));
                } else {
                    nextButton.setEnabled(false);
                    sendCodeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    UMengUtils.onEvent("client_Marryu99_RegisterPage_Mobile_click");
                }
            }
        });
        pswEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    UMengUtils.onEvent("client_Marryu99_RegisterPage_InputMsg_click");
                }
            }
        });

        nextButton = (TextView) view.findViewById(R.id.tv_register_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideInputMethod(getActivity());
                if (!agreed) {
                    ToastUtils.showLong(getActivity(), "注册用户需要先同意用户注册协议");
                    return;
                }
                doLogin();
                UMengUtils.onEvent("client_Marryu99_RegisterPage_Landing_click");
            }
        });

        agreementText = (TextView) view.findViewById(R.id.tv_agreement);
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebFragment f = WebFragment.newInstance(getActivity(),
                        OnlineService.getPrivacyPolicyUrl());
                showFragment(f);
            }
        });

        view.findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebFragment f = WebFragment.newInstance(getActivity(),
                        OnlineService.getUserPolicyUrl());
                showFragment(f);
            }
        });

        pswLoginText = (TextView) view.findViewById(R.id.tv_psw_login);
        pswLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLoginMode();
                UMengUtils.onEvent("client_Marryu99_RegisterPage_AccountLand_click");
            }
        });

        agreeCheck = (ImageView) view.findViewById(R.id.rb_checked);
        agreeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = !agreed;
                agreeCheck.setImageResource(agreed ?
                        R.drawable.icon_radio_s : R.drawable.icon_radio_u);
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSmsCode(phoneEdit.getText().toString());
                UMengUtils.onEvent("client_Marryu99_RegisterPage_SendMsg_click");
            }
        });

        // Draws the check icon from the starting value of agreed, so the icon and the field match
        // before the first tap.
        agreeCheck.setImageResource(agreed ?
                R.drawable.icon_radio_s : R.drawable.icon_radio_u);
        // Disabled until a valid number is typed or prefilled; the phone watcher decides after
        // that.
        sendCodeButton.setEnabled(false);

        pswLoginText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneEdit.requestFocus();
        UIUtils.showInputMethod(getActivity());
        UMengUtils.onEvent("client_Marryu99_RegisterPage_view");

        // Prefills the number saved after a successful login. setText fires the phone watcher, so
        // this runs last, after nextButton is assigned and after the send button is disabled
        // above, and the watcher's choice is what remains.
        String p = AppPreferences.getString("pref_login_phone");
        if (!TextUtils.isEmpty(p)) {
            phoneEdit.setText(p);
        }
    }

    private void registerSmsCallbacks() {
        SMSSDK.setAskPermisionOnReadContact(true);

        SMSSDK.registerEventHandler(smsEventHandler);
    }

    private void unregisterSmsCallbacks() {
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    /**
     * Reports LoginService progress. Both the success and error paths hide the loading view with
     * showContent.
     */
    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoginStart() {
            getLoadingView().showLoading();
        }

        @Override
        public void onLoginSuccess(UserItem userItem) {
            Toast.makeText(BaseApp.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
            showContent();
            // The page stays under the next screens; later codes (a password change) are not its own.
            unregisterSmsCallbacks();
            // Stores the number as typed; onViewCreatedImpl reads this key to prefill the field
            // the next time the page opens.
            AppPreferences.putString("pref_login_phone", phoneEdit.getText().toString());
            UMengUtils.onEvent("client_Marryu99_RegisterPage_LandingSuc_trigger");
        }

        @Override
        public void onLoginError(String msg) {
            Toast.makeText(BaseApp.getContext(), "登录失败", Toast.LENGTH_SHORT).show();
            showContent();
        }
    };

    /**
     * Flips codeMode and restyles the page to match. Code mode shows the send button and takes
     * numeric input, while password mode hides the send button. The first tap after opening
     * switches to password mode.
     */
    private void toggleLoginMode() {
        codeMode = !codeMode;
        if (codeMode) {
            sendCodeButton.setVisibility(View.VISIBLE);
            sendCodeButton.setText("发送验证码");
            sendCodeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            nextButton.setText("立即注册/登录");
            pswLoginText.setText("账号密码登录");
            pswEdit.setHint("请输入验证码");
            pswEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            sendCodeButton.setVisibility(View.GONE);
            nextButton.setText("登录");
            pswLoginText.setText("手机验证码登录");
            pswEdit.setHint("请输入密码");
            pswEdit.setInputType(129);
        }
    }

    private void doLogin() {
        UIUtils.hideInputMethod(getActivity());
        // Code mode must pass SMS verification first; the login then follows from the event 3
        // result in helpHandler. Password mode goes straight to the service.
        if (codeMode) {
            verifySmsCode(phoneEdit.getText().toString(), pswEdit.getText().toString());
        } else {
            loginWithService(phoneEdit.getText().toString(), pswEdit.getText().toString());
        }
    }

    private void loginWithService(String username, String password) {
        LoginService srv = (LoginService) getSystemService("login_srv");
        // When called after a verified code, codeMode is true, so this uses loginByCode with the
        // SMS code as the password argument and an empty third argument.
        if (codeMode) {
            srv.loginByCode(username, password, "", loginListener);
        } else {
            srv.loginByPassword(username, password, loginListener);
        }
    }

    private void verifySmsCode(String username, String code) {
        getLoadingView().showLoading("验证中...");
        // In debug builds the SMS check is skipped and the service is called at once. The login
        // reads the fields again rather than the parameters.
        if (App.debugEnabled) {
            loginWithService(phoneEdit.getText().toString(), pswEdit.getText().toString());
        } else {
            // The result arrives asynchronously as event 3 through smsEventHandler. The loading
            // view stays up until helpHandler calls showContent.
            SMSSDK.submitVerificationCode("86", username, code);
        }
    }

    private void requestSmsCode(String username) {
        // In debug builds no code is sent and no countdown starts. The button stays disabled until
        // the next phone edit re-enables it, because no countdown tick is pending.
        if (!App.debugEnabled) {
            SMSSDK.getVerificationCode("86", username);
            getLoadingView().showLoading("获取验证码...");
        }
        sendCodeButton.setEnabled(false);
    }

    private EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int i, Object o) {
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = i;
            msg.obj = o;
            // Repacks the SDK callback into a Message and posts it to a main-looper Handler that
            // uses helpHandler. The view updates then run on the UI thread, whichever thread the
            // SDK calls from.
            new Handler(Looper.getMainLooper(), helpHandler).sendMessage(msg);
        }
    };

    {
        // SMS SDK events: 2 = code requested, 3 = code submitted; result -1 = completed
        helpHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int event = msg.arg1;
                int i = msg.arg2;
                Object o = msg.obj;
                if (event == 2) {
                    if (i == -1) {
                        sendCodeButton.setText("验证码已发送");
                        sendCodeButton.setEnabled(false);
                        lastSendTime = System.currentTimeMillis();
                        // Sends the first tick at once. handleMessageImpl then replaces the "sent"
                        // text with the remaining seconds and keeps rescheduling.
                        timerHandler.sendEmptyMessage(MSG_RESEND_TIMER);
                        Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                    } else {
                        sendCodeButton.setText("发送验证码");
                        sendCodeButton.setEnabled(true);
                        Toast.makeText(getActivity(), "验证码发送失败", Toast.LENGTH_SHORT).show();
                        ((Throwable) o).printStackTrace();
                    }
                    showContent();
                } else if (event == 3) {
                    if (i == -1) {
                        Toast.makeText(getContext(), "验证成功", Toast.LENGTH_SHORT).show();
                        // Verification succeeded, so login goes through LoginService in code mode
                        // with the current field values.
                        loginWithService(phoneEdit.getText().toString(), pswEdit.getText().toString());
                    } else {
                        Toast.makeText(getContext(), "验证失败", Toast.LENGTH_SHORT).show();
                        ((Throwable) o).printStackTrace();
                    }
                    showContent();

                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing extra here.
                return false;
            }
        };
    }

    private void handleMessageImpl(Message msg) {
        if (msg.what == MSG_RESEND_TIMER) {
            // Remaining time of the 60-second window. For example, a tick 15.4 s after sending
            // gives ms = 44600, so the text reads "(44s)" and another tick is queued 1000 ms
            // later. Ticks in the last second show "0s".
            long ms = lastSendTime + 60 * 1000 - System.currentTimeMillis();
            // Once the window has passed, no further tick is queued, so hasMessages turns false
            // and the phone watcher may enable the button again.
            if (ms < 0) {
                sendCodeButton.setText("重新发送验证码");
                sendCodeButton.setEnabled(true);
            } else {
                int sec = (int) (ms / 1000);
                sendCodeButton.setText("验证码已发送(" + sec + "s)");
                Message in = timerHandler.obtainMessage(MSG_RESEND_TIMER);
                timerHandler.sendMessageDelayed(in, 1000);
            }
        }
    }
}
