/*
 * Adds a 3dp horizontal ProgressBar as a child along the WebView's top. The chrome client drives
 * the bar and hides it at 100. The web view client runs an optional Runnable each time a page
 * finishes. JavaScript is switched on for every page.
 */
package com.im.conver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin loading bar along its top, and a callback when a page has finished.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;
    private Runnable onPageFinishedListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Example: density 2.75 gives 8.25, truncated to 8 pixels.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // WebView lays out its children as an AbsoluteLayout, so these params pin the bar at x 0,
        // y 0.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        // Setting another WebViewClient or WebChromeClient later replaces these, and with them the
        // finish callback or the bar's updates.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (onPageFinishedListener != null) {
                    onPageFinishedListener.run();
                }
            }
        });
    }

    public void setOnPageFinishedListener(Runnable listener) {
        onPageFinishedListener = listener;
    }
}
