package com.sollenia.marriage.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.R;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.login.LoginService;

/**
 * Start page (MainActivity page 0). After a short pause it reports whether a saved user was
 * restored: true when the login service holds one (MainActivity then goes on as a login), false
 * otherwise (MainActivity shows the SMS-code register page). Then it closes itself.
 */
public class SplashFragment extends UIFragment {

    private static final long SPLASH_DELAY = 1000;

    private Runnable routeRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            LoginService loginService = (LoginService) getSystemService("login_srv");
            callSceneResult(loginService != null && loginService.isLoggedIn(), null);
            finish();
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(0);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.color_main));
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        UiThreadHandler.postDelayed(routeRunnable, SPLASH_DELAY);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The start page cannot be left with back before it has routed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
