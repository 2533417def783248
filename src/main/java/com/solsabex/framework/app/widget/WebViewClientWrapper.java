/*
 * WebViewClient that hands each overridden callback to the client given at construction, or
 * behaves as a plain WebViewClient when there is none; subclasses may replace the protected
 * viewClient.
 */
package com.solsabex.framework.app.widget;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards each callback to an optional delegate, like WebChromeClientWrapper: methods that
 * return a value ask either the delegate or super; void methods run super first and then the
 * delegate.
 */
public class WebViewClientWrapper extends WebViewClient {

    /**
     * Null after the no-argument constructor; each override checks it before use.
     */
    protected WebViewClient viewClient;

    public WebViewClientWrapper() {
    }

    public WebViewClientWrapper(WebViewClient webViewClient) {
        this.viewClient = webViewClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The delegate's answer is returned alone, so a delegate returning false lets the view
        // load the url itself.
        return viewClient != null ? viewClient.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request form is used on newer platforms; both forms are wrapped so a delegate sees
        // either.
        return viewClient != null ? viewClient.shouldOverrideUrlLoading(view, request) : super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (viewClient != null) {
            viewClient.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (viewClient != null) {
            viewClient.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Callbacks not overridden here go only to the WebViewClient defaults and never reach
        // viewClient.
        super.onReceivedError(view, request, error);
        if (viewClient != null) {
            viewClient.onReceivedError(view, request, error);
        }
    }
}
