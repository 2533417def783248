/*
 * Handles phone-and-password login. A text watcher enables the submit button only for a valid
 * phone and a non-empty password, and the button or the Enter key on either field calls
 * attemptLogin. attemptLogin checks the network, sets loginPending and, after a delay, hands the
 * trimmed values to the LoginService taken from the activity's system services. The LoginListener
 * callbacks post back to the UI thread, clear loginPending, restore the button and content, and
 * show a toast on success or a message dialog on error. The title bar's right action opens
 * registration.
 */
package com.sollenia.marriage.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.modules.BaseDialogFragment;
import com.sollenia.marriage.services.login.LoginListener;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.StringUtils;

public class LoginFragment extends UIFragment {

    private EditText phoneInput;
    private EditText passwordInput;
    private TextView submitButton;
    private View loginLayout;
    private LoginService loginService;
    /**
     * Set by attemptLogin and cleared only by the success or error callback, so repeated taps or
     * Enter presses in between start no second login.
     */
    private boolean loginPending;

    private TextWatcher textWatcher = new TextWatcher() {

        // Attached to both fields, so a change in either re-checks both; for example, a valid
        // phone with an empty password keeps the button disabled.
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (StringUtils.isValidPhone(phoneInput.getText().toString())
                    && passwordInput.getText().length() >= 1) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.login_submit_btn) {
                attemptLogin();
            }
        }
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Handles Enter on key-up only; other keys and Enter key-down return false.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event
                    .getAction() == KeyEvent.ACTION_UP) {
                switch (v.getId()) {
                    // On the phone field, an empty phone shows a toast and keeps focus there, an
                    // empty password moves focus to the password field, and only two filled fields
                    // start a login. This path checks for emptiness, not phone validity as the
                    // submit button does.
                    case R.id.et_login_phone:
                        if (TextUtils.isEmpty(phoneInput.getText())) {
                            Toast.makeText(getActivity(), "请输入手机号码",
                                    Toast.LENGTH_SHORT).show();
                            phoneInput.requestFocus();
                        } else {
                            if (TextUtils.isEmpty(passwordInput.getText())) {
                                passwordInput.requestFocus();
                            } else {
                                attemptLogin();
                            }
                        }
                        return true;
                    // Mirrors the phone case with the roles of the two fields swapped.
                    case R.id.et_login_password:
                        if (TextUtils.isEmpty(passwordInput.getText())) {
                            Toast.makeText(getActivity(), "密码不能为空",
                                    Toast.LENGTH_SHORT).show();
                            passwordInput.requestFocus();
                        } else {
                            if (TextUtils.isEmpty(phoneInput.getText())) {
                                phoneInput.requestFocus();
                            } else {
                                attemptLogin();
                            }
                        }
                        return true;
                    default:
                        break;
                }
                // An Enter key-up on any other view is consumed as well.
                return true;
            }
            return false;
        }
    };

    private LoginListener loginListener = new LoginListener() {
        public void onLoginStart() {
            // Each callback does its view work inside a post to UiThreadHandler; onLoginStart
            // leaves loginPending as it is.
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    submitButton.setEnabled(false);
                    getLoadingView().showLoading("正在加载");
                }
            });
        }

        public void onLoginSuccess(UserItem userItem) {


            UiThreadHandler.post(new Runnable() {
                public void run() {
                    // loginPending is cleared before the activity check, so a detached fragment
                    // does not keep later attempts blocked.
                    loginPending = false;
                    if (getActivity() == null) {
                        return;
                    }
                    // Re-enabling the button and calling showContent undo what onLoginStart set.
                    submitButton.setEnabled(true);
                    showContent();
                    Toast.makeText(getActivity(), "登录成功！",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        public void onLoginError(String msg) {
            final String error = msg;
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    loginPending = false;
                    if (getActivity() == null) {
                        return;
                    }
                    submitButton.setEnabled(true);
                    showContent();
                    // The error text from the service becomes the dialog's message, with a single
                    // confirm button that dismisses it.
                    BaseDialogFragment dialogFragment = DialogUtils
                            .createMessageDialog(getActivity(), null,
                                    "确认", "",
                                    error, new DialogFragment.OnDialogListener() {
                                        public void onItemClick(DialogFragment<?>
                                                              content, int id) {
                                            content.dismiss();
                                        }
                                    });
                    if (!dialogFragment.isShown()) {
                        dialogFragment.show(LoginFragment.this);
                    }
                }
            });
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The service is looked up by the custom name "login_srv", and the lint suppression covers
        // that non-standard name.
        loginService = (LoginService) getActivity().getSystemService("login_srv");
    }

    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_login, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        phoneInput = (EditText) view.findViewById(R.id.et_login_phone);
        phoneInput.setOnKeyListener(keyListener);
        phoneInput.addTextChangedListener(textWatcher);
        passwordInput = (EditText) view.findViewById(R.id.et_login_password);
        passwordInput.addTextChangedListener(textWatcher);
        passwordInput.setOnKeyListener(keyListener);
        submitButton = (TextView) view.findViewById(R.id.login_submit_btn);
        submitButton.setOnClickListener(clickListener);
        loginLayout = view.findViewById(R.id.login_layout);
        // Touches on the layout background hide the keyboard and are consumed.
        loginLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideInputMethod(getActivity());
                return true;
            }
        });
        getTitleBar().setRightText("去注册", new View.OnClickListener() {
            public void onClick(View v) {
                UIUtils.hideInputMethod(getActivity());
                showFragment(BaseUIFragment.newFragment(getContext(),
                        RegisterFragment.class));
            }
        });

        view.findViewById(R.id.tv_forget_pwd_btn).setOnClickListener(new View
                .OnClickListener() {
            public void onClick(View v) {
                // The forgot-password link only hides the keyboard here.
                UIUtils.hideInputMethod(getActivity());
            }
        });
    }

    private void attemptLogin() {
        if (loginPending) {
            return;
        }
        // The trimmed values are captured now, so edits during the delay do not change what is
        // sent.
        final String phone = phoneInput.getText().toString().trim();
        final String pwd = passwordInput.getText().toString().trim();

        // The offline check comes before loginPending is set, so a failed check leaves later
        // attempts free.
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtils.showShort(getActivity(), "网络连接异常");
            return;
        }

        UIUtils.hideInputMethod(getActivity());
        // 延迟500ms后发起登录
        loginPending = true;
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The start, success and error outcomes come back through loginListener.
                loginService.loginByPassword(phone, pwd, loginListener);
            }
        }, 500L);
    }
}
