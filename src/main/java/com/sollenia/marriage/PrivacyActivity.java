/*
 * Gates the app behind a consent screen: when the stored acceptance flag is already true it goes
 * straight to MainActivity; otherwise it shows a notice whose two bracketed titles are colored,
 * clickable links. Tapping a link opens the matching policy page in a web view built inside
 * webLayout, which slides in from the right. The back key, the title bar's back image or an "exit"
 * action from the page steps back through history and finally slides the panel out and tears the
 * web view down. Confirm saves the flag, starts MainActivity and kills the process; cancel shows a
 * notice and finishes.
 */
package com.sollenia.marriage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.app.widget.WebChromeClientWrapper;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.widgets.LMTitleBar;

import java.util.Hashtable;

public class PrivacyActivity extends Activity implements View.OnClickListener {

    /**
     * Container for the title bar and web view, which are built only when first needed; it stays
     * null if onCreate leaves early, which isWebLayoutVisible checks for.
     */
    private LinearLayout webLayout;
    /**
     * Created by showUrl when missing and destroyed and nulled when the hide animation ends, so
     * each reopening after a hide builds a fresh one.
     */
    private HybirdWebView webView;
    private LMTitleBar titleBar;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    /**
     * Set from the animation listeners rather than when startAnimation is called, and used to skip
     * a second show or hide while one is running.
     */
    private boolean showAnimating;
    private boolean hideAnimating;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_agreement_dialog);
        Log.d("onCreate", "1111111111111");
        // The flag is written only by confirm, so once accepted this screen finishes at once and
        // never wires its content.
        if (AppPreferences.getBoolean("key_privacy_status", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // Any failure while wiring views or spans is printed and swallowed, leaving the screen
        // shown as far as it got.
        try {
            findViewById(R.id.confirm).setOnClickListener(this);
            findViewById(R.id.cancel).setOnClickListener(this);

            String string = new String("为了您更好地了解我们对您信息的使用和保护，请您在使用前认真阅读以下隐私协议及用户服务协议，同意即表示您充分理解并同意协议内容。《九九之恋用户协议》" +
                    "《个人信息隐私政策》");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(string);
            ForegroundColorSpan yonghuxieyi = new ForegroundColorSpan(getResources().getColor(R.color.color_main));
            ForegroundColorSpan yinsixieyi = new ForegroundColorSpan(getResources().getColor(R.color.color_main));
            // Both titles are found by text in the same string; each is 10 characters including
            // its brackets, so start + 10 is the exclusive end. The second title directly follows
            // the first, so priv equals usr + 10.
            int usr = string.indexOf("《九九之恋用户协议》");
            int priv = string.indexOf("《个人信息隐私政策》");
            int usrend = usr + 10;
            builder.setSpan(yonghuxieyi, usr, usrend, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            int privend = priv + 10;
            builder.setSpan(yinsixieyi, priv, privend, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // Each span opens its policy in the in-page web view; the underline is turned off so
            // the link shows only through the main color set above.
            ClickableSpan click1 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    showUrl(OnlineService.getUserPolicyUrl());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            ClickableSpan click2 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    showUrl(OnlineService.getPrivacyPolicyUrl());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };

            builder.setSpan(click1, usr, usrend, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(click2, priv, privend, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            TextView tvContenet = findViewById(R.id.tv_content);
            tvContenet.setText(builder);
            // The transparent highlight hides the press color that LinkMovementMethod paints, and
            // the movement method itself is what lets the clickable spans receive taps.
            tvContenet.setHighlightColor(ContextCompat.getColor(getBaseContext(), R.color.transparent));
            tvContenet.setMovementMethod(LinkMovementMethod.getInstance());

            webLayout = (LinearLayout) findViewById(R.id.web_layout);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Kills the whole process after finishing, so every other activity of this app running in the
     * same process ends as well.
     */
    private void exitApp() {
        finish();
        // 杀死应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // Stored before the process is killed so that the next launch skips straight to
                // MainActivity.
                AppPreferences.putBoolean("key_privacy_status", true);
                // 跳转到首页
                startActivity(new Intent(this, MainActivity.class));
                exitApp();
                break;
            case R.id.cancel:
                // Cancel only finishes this screen; the flag stays false, so the notice shows
                // again next time.
                ToastUtils.showShort(getBaseContext(), "您需要同意才能继续使用产品和服务");
                finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: with the web panel open it steps back or hides the
        // panel, and otherwise it does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isWebLayoutVisible()) {
                goBackOrHide();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void hideWebLayout() {
        // A hide already in progress is left alone; a running show is cancelled so the panel
        // slides out from wherever it is.
        if (hideAnimation != null && hideAnimating) {
            return;
        }

        if (showAnimation != null && showAnimating) {
            showAnimation.cancel();
            showAnimating = false;
        }

        // Slides from 0 to one screen width to the right over 200 ms. The listener is attached
        // after startAnimation, and hideAnimating becomes true only once onAnimationStart fires.
        hideAnimation = new TranslateAnimation(0, UIUtils.getScreenWidth(this), 0, 0);
        hideAnimation.setDuration(200);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        webLayout.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hideAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing all views and nulling webView and titleBar together means the next
                // showUrl recreates both and adds the title bar back above the web view.
                webLayout.setVisibility(View.GONE);
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                    titleBar = null;
                    webLayout.removeAllViews();
                }
                hideAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Needs webView to be non-null; callers reach it only while the panel is visible, which
     * follows a showUrl.
     */
    public void goBackOrHide() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            hideWebLayout();
        }
    }

    /**
     * Views are created only when missing, but settings, clients, listeners and the back handler
     * are set again on every call, and the page loads even while a show animation is already
     * running.
     */
    private void showUrl(String url) {
        webLayout.setVisibility(View.VISIBLE);

        if (titleBar == null) {
            titleBar = new LMTitleBar(this);
            // Added before the web view so the 50 dp bar sits on top in the vertical layout.
            webLayout.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(50)));
        }

        if (webView == null) {
            webView = new HybirdWebView(this);
            webLayout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);

        // Each page title the web view reports is copied into the title bar, so the title follows
        // history steps as well.
        webView.setWebChromeClient(new WebChromeClientWrapper() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleBar.setTitle(title);
            }
        });

        webView.setActionListener(new HybirdWebView.WebViewActionListener() {
            @Override
            public void onPageFinished() {

            }

            @Override
            public void onAction(String action, Hashtable<String, String> params) throws Exception {
                if ("exit".equals(action)) {
                    hideWebLayout();
                }

                // Loads the url the page asks for in this same web view instead of a new window,
                // so going back returns to the previous page.
                if ("openNewWindow".equals(action)) {
                    String url = params.get("url");
                    webView.loadUrl(url);
                }
            }

            @Override
            public void onProgress(int current, int max) {

            }
        });


        titleBar.getBackImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrHide();
            }
        });

        // Already sliding in: the page has been loaded above, so only the animation is skipped.
        if (showAnimation != null && showAnimating) {
            return;
        }

        // Slides in from one screen width on the right to position 0, the reverse of the hide
        // animation.
        showAnimation = new TranslateAnimation(UIUtils.getScreenWidth(PrivacyActivity.this), 0, 0, 0);
        showAnimation.setDuration(200);
        showAnimation.setInterpolator(new AccelerateInterpolator());
        webLayout.startAnimation(showAnimation);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showAnimating =true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public boolean isWebLayoutVisible() {
        // False before webLayout is assigned, which happens when onCreate returns early or throws
        // first.
        return webLayout != null && webLayout.getVisibility() == View.VISIBLE;
    }


}
