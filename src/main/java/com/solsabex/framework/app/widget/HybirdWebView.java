/*
 * WebView with JavaScript on and a JsBridge object exposed to pages as hybird. Page calls to
 * doAction are posted to the UI thread, their JSON parameters flattened into a string map, and
 * handed to the single action listener. The view's own clients also report page finish and loading
 * progress to that listener.
 */
package com.solsabex.framework.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * 支持JS调用native的WebView：页面通过 window.hybird.doAction(action, jsonParams) 发出动作
 */
public class HybirdWebView extends WebView {

    /**
     * Read on the UI thread; while null, actions and reports are dropped.
     */
    private WebViewActionListener actionListener;

    public HybirdWebView(Context context) {
        super(context);
        init();
    }

    public HybirdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(), "hybird");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (actionListener != null) {
                    actionListener.onPageFinished();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (actionListener != null) {
                    // Progress is reported against a fixed max of 100, the WebChromeClient range,
                    // so 40 arrives as onProgress(40, 100).
                    actionListener.onProgress(newProgress, 100);
                }
            }
        });
    }

    public void setActionListener(WebViewActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * 把JS的动作交给actionListener，在UI线程执行
     */
    private class JsBridge {
        @JavascriptInterface
        public void doAction(final String action, final String jsonParams) {
            // JavascriptInterface methods run on a background thread, so the work is posted to the
            // view's thread, and the listener is checked only when the runnable runs.
            post(new Runnable() {
                @Override
                public void run() {
                    if (actionListener == null) {
                        return;
                    }
                    try {
                        Hashtable<String, String> params = new Hashtable<String, String>();
                        // Null or empty params give an empty map; each value becomes a string
                        // through optString, so url a and n 2 give the strings a and 2.
                        if (jsonParams != null && jsonParams.length() > 0) {
                            JSONObject json = new JSONObject(jsonParams);
                            Iterator<String> keys = json.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                params.put(key, json.optString(key));
                            }
                        }
                        // Invalid JSON and exceptions from the listener are caught and printed
                        // here, so they do not propagate out of the runnable.
                        actionListener.onAction(action, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public interface WebViewActionListener {
        /**
         * 页面加载完成
         */
        void onPageFinished();

        /**
         * JS发来的动作，例如 "exit"、"openNewWindow"(参数url)
         */
        void onAction(String action, Hashtable<String, String> params) throws Exception;

        void onProgress(int current, int max);
    }

    public interface ShowFileChooserListener {
        void onShowFileChooser(boolean show);
    }
}
