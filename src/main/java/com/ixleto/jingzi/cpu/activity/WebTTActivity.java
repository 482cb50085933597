/*
 * Opens the URL passed through newIntent in a WebView with JavaScript and DOM storage on, keeps
 * navigation inside the view, and shows a progress bar until loading reaches 100. Back steps
 * through the page history before it closes the activity.
 */
package com.ixleto.jingzi.cpu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixleto.jingzi.cpu.R;
import com.ixleto.jingzi.cpu.view.WebProgressView;

/**
 * An article opened from a news page, with its loading progress along the top.
 */
public class WebTTActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private WebView webView;

    /**
     * Builds the intent with the URL under the private extra key that onCreate reads back.
     */
    public static Intent newIntent(Context context, String url) {
        return new Intent(context, WebTTActivity.class).putExtra(EXTRA_URL, url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_tt);
        final WebProgressView progressView = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressView.setProgress(newProgress);
                // The bar hides at 100 and shows again when a later navigation reports lower
                // progress.
                progressView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
