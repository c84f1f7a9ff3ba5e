/*
 * A Presentation that fills a given display with a WebView showing a page. The WebView is created
 * in onCreate, which runs on the first show(), so loadUrl only has an effect after show().
 * dismiss() destroys the WebView and nulls it, after which loadUrl and onStop skip it. A static
 * field remembers the most recently constructed presentation, so closeInstance can dismiss it
 * without holding a reference.
 */
package com.tallerio.pos.display;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomerDisplayPresentation extends Presentation {
    private static final String TAG = "CustomerDisplay";
    private WebView webView;
    /**
     * Every constructor call overwrites this, so it holds the latest presentation, even one that
     * was never shown.
     */
    private static CustomerDisplayPresentation instance;

    public CustomerDisplayPresentation(Context context, Display display) {
        super(context, display);
        instance = this;
    }

    public static void closeInstance() {
        if (instance != null) {
            try {
                instance.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "Error dismissing presentation", e);
            }
            // Cleared even when dismiss threw, so a second closeInstance call does nothing.
            instance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage let the page run as a web app. Media may play without a tap,
        // and HTTP content may load inside HTTPS pages.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        setContentView(webView);

        // Fullscreen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Match-parent size, applied after setContentView, makes the window span the whole target
        // display.
        getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(android.view.Gravity.CENTER);
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onStop() {
        if (webView != null) {
            webView.stopLoading();
        }
        super.onStop();
    }

    @Override
    public void dismiss() {
        // The WebView is destroyed before super.dismiss(). Dialog dismissal calls onStop, which
        // then finds webView null and skips stopLoading.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.dismiss();
    }
}
