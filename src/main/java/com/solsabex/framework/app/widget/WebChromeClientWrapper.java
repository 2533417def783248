/*
 * Forwards WebView chrome callbacks to an inner WebChromeClient that can be set or cleared at any
 * time, and falls back to the base WebChromeClient behaviour while none is set. Callbacks that
 * return a value use the inner client's answer alone when it is set, and the base default
 * otherwise. Void callbacks run the base implementation first and then the inner client, and both
 * get the same arguments. Each override reads the field when it is called, so a client swapped in
 * through setChromeClient applies from the next callback. onShowFileChooser also notifies an
 * optional listener before it delegates.
 */
package com.solsabex.framework.app.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

/**
 * Turns off lint's NewApi check, which flags calls to platform APIs newer than the module's
 * minimum SDK.
 */
@SuppressLint("NewApi")
public class WebChromeClientWrapper extends WebChromeClient {

    /**
     * Protected so subclasses can read or replace the delegate; null means every callback gets
     * plain WebChromeClient behaviour.
     */
    protected WebChromeClient chromeClient;
    /**
     * Consulted only in onShowFileChooser; null means no notification is sent.
     */
    private HybirdWebView.ShowFileChooserListener showFileChooserListener;

    /**
     * Leaves the delegate null, so all callbacks use base behaviour until setChromeClient is
     * called.
     */
    public WebChromeClientWrapper() {

    }

    public WebChromeClientWrapper(WebChromeClient webChromeClient) {
        setChromeClient(webChromeClient);
    }

    public void setShowFileChooserListener(HybirdWebView.ShowFileChooserListener showFileChooserListener) {
        this.showFileChooserListener = showFileChooserListener;
    }

    /**
     * Passing null reverts later callbacks to the base behaviour; no callback keeps an earlier
     * delegate.
     */
    public void setChromeClient(WebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // With a delegate set, the base method is not called at all, so the delegate alone
        // supplies the poster.
        return chromeClient != null ? chromeClient.getDefaultVideoPoster() : super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return chromeClient != null ? chromeClient.getVideoLoadingProgressView() : super.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // The base method runs first, then the delegate gets the same callback object, so the
        // delegate is the last to act on it.
        super.getVisitedHistory(callback);
        if (chromeClient != null) {
            chromeClient.getVisitedHistory(callback);
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        if (chromeClient != null) {
            chromeClient.onCloseWindow(window);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // In WebChromeClient, true means the message was handled; the delegate's answer is passed
        // to WebView unchanged.
        return (chromeClient != null) ? chromeClient.onConsoleMessage(consoleMessage) : super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        if (chromeClient != null) {
            chromeClient.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        // Only the delegate sees resultMsg when it is set, so it alone decides whether a new
        // window is created.
        return (chromeClient != null) ?
                chromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg) :
                super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize, long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        if (chromeClient != null) {
            chromeClient.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        if (chromeClient != null) {
            chromeClient.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        if (chromeClient != null) {
            chromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        // Returning true means the handler will confirm or cancel result itself; with no delegate
        // the base default returns false, and WebView shows its own dialog.
        return (chromeClient != null) ? chromeClient.onJsAlert(view, url, message, result) :
                super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url,
                                    String message, JsResult result) {
        return (chromeClient != null) ?
                chromeClient.onJsBeforeUnload(view, url, message, result) :
                super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               JsResult result) {
        return (chromeClient != null) ?
                chromeClient.onJsConfirm(view, url, message, result) :
                super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        return (chromeClient != null) ? chromeClient.onJsPrompt(view, url, message, defaultValue, result) :
                super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout() {
        // The delegate's boolean decides the timeout outcome; the base default is used only while
        // no delegate is set.
        return (chromeClient != null) ? chromeClient.onJsTimeout() : super.onJsTimeout();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (chromeClient != null) {
            chromeClient.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                         WebStorage.QuotaUpdater quotaUpdater) {
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        if (chromeClient != null) {
            chromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        if (chromeClient != null) {
            chromeClient.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (chromeClient != null) {
            chromeClient.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url,
                                       boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        if (chromeClient != null) {
            chromeClient.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
        if (chromeClient != null) {
            chromeClient.onRequestFocus(view);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Base and delegate get the same CustomViewCallback, so a delegate that shows the view is
        // the one expected to call it when hiding.
        super.onShowCustomView(view, callback);
        if (chromeClient != null) {
            chromeClient.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation,
                                 CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
        if (chromeClient != null) {
            chromeClient.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // The listener is told before the delegate runs, and always with true, even if the
        // delegate later returns false and no chooser opens.
        if (showFileChooserListener != null) {
            showFileChooserListener.onShowFileChooser(true);
        }
        // The boolean tells WebView whether filePathCallback will be invoked; the base default
        // returns false, which makes WebView cancel the request.
        return (chromeClient != null) ? chromeClient.onShowFileChooser(webView,
                filePathCallback, fileChooserParams) : super.onShowFileChooser(webView,
                filePathCallback, fileChooserParams);
    }

}
