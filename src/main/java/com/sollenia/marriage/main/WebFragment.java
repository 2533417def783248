/*
 * Hosts a HybirdWebView page inside a slideable fragment with its own back button, title text and
 * progress bar. newInstance stores the URL under "url", and onViewCreatedImpl loads it after
 * wrapping the base class's chrome and view clients, so page titles feed titleView and load
 * progress drives the bar. A top spacer view is sized to the status bar height.
 */
package com.sollenia.marriage.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseWebFragment;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.app.widget.WebChromeClientWrapper;
import com.solsabex.framework.app.widget.WebViewClientWrapper;
import com.solsabex.framework.utils.ResourceUtils;
import com.sollenia.marriage.R;

public class WebFragment extends BaseWebFragment {

    @AttachViewId(R.id.title)
    TextView titleView;

    /**
     * Creates the fragment through newFragment and passes the URL as the "url" argument that
     * onViewCreatedImpl reads back.
     */
    public static WebFragment newInstance(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        WebFragment fragment = BaseUIFragment.newFragment(context, WebFragment.class);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        setTitleFromPage(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.layout_web, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebFragment.this.finish();
            }
        });

        HybirdWebView webView = (HybirdWebView) view.findViewById(R.id.web);
        // The web view is handed to the base class before the clients are set; each wrapper is
        // built around the base class's webChromeClient or webViewClient, and each override calls
        // super first.
        setWebView(webView);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        webView.setWebChromeClient(new WebChromeClientWrapper(webChromeClient) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar hides once progress equals its max, and nothing here shows it again.
                if (newProgress == progressBar.getMax()) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
        // An empty anonymous subclass that only wraps webViewClient.
        webView.setWebViewClient(new WebViewClientWrapper(webViewClient) {});
        // Without arguments no URL is loaded and the page stays blank.
        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString("url"));
        }

        ImageView iv_top = (ImageView) view.findViewById(R.id.iv_top);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) iv_top.getLayoutParams();
        // Sets the spacer height to the status_bar_height dimension looked up by name; the cast
        // requires iv_top's parent to be a LinearLayout.
        layoutParam.height = ResourceUtils.getDimenPixelSize(getContext(), "status_bar_height");
        iv_top.setLayoutParams(layoutParam);
    }
}
