/*
 * Hosts a HybirdWebView page. setWebView installs the fragment's chrome client, view client and an
 * action listener, so page titles flow into the title bar and the page's script can close the
 * fragment or load another URL in the same view. Subclasses may reassign the two protected clients
 * before setWebView, since it reads them only at that moment. The view is destroyed and dropped
 * with the fragment's view.
 */
package com.solsabex.framework.app.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsabex.framework.app.widget.HybirdWebView;

import java.util.Hashtable;

/**
 * 承载HybirdWebView的页面。子类可用WebChromeClientWrapper/WebViewClientWrapper包装
 * webChromeClient和webViewClient。
 */
public abstract class BaseWebFragment<T extends BaseUIFragmentHelper> extends BaseUIFragment<T> {

    private HybirdWebView webView;
    private boolean titleFromPage = true;

    protected WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Checked on every received title, so setTitleFromPage takes effect at the next title;
            // a page without a title bar is skipped.
            if (titleFromPage && getTitleBar() != null) {
                getTitleBar().setTitle(title);
            }
        }
    };

    protected WebViewClient webViewClient = new WebViewClient();

    /**
     * 关联页面的WebView：设置默认的client和JS动作（exit关闭页面，openNewWindow打开url）
     */
    public void setWebView(HybirdWebView webView) {
        this.webView = webView;
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setActionListener(new HybirdWebView.WebViewActionListener() {
            @Override
            public void onPageFinished() {
            }

            @Override
            public void onAction(String action, Hashtable<String, String> params) throws Exception {
                if ("exit".equals(action)) {
                    finish();
                } else if ("openNewWindow".equals(action)) {
                    // Loads into this same view; a params map without a url key gives null here.
                    BaseWebFragment.this.webView.loadUrl(params.get("url"));
                }
            }

            @Override
            public void onProgress(int current, int max) {
            }
        });
    }

    /**
     * @param titleFromPage true时标题栏显示网页标题
     */
    public void setTitleFromPage(boolean titleFromPage) {
        this.titleFromPage = titleFromPage;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The null check and reset make a second destroy, or one before setWebView, do nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
