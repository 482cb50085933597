/*
 * Shows one web page inside a pager tab. newInstance stores the URL in the arguments, and initView
 * sets up the web view and its client. The first time the tab becomes visible, onLazyLoad loads
 * that URL and starts the spinner, which the client stops when the page finishes. Links that the
 * page opens go to a separate activity unless they end in the marker suffix.
 */
package com.ixleto.jingzi.cpu.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixleto.jingzi.cpu.R;
import com.ixleto.jingzi.cpu.activity.WebTTActivity;
import com.ixleto.jingzi.cpu.view.RotateLoading;

@SuppressLint("NewApi")
public class WebFragment extends BaseFragment {

    WebView webView;
    RotateLoading loadingView;

    public static WebFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View contentView) {
        webView = contentView.findViewById(R.id.web_view);
        loadingView = contentView.findViewById(R.id.loading_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished load. start is called only in onLazyLoad, so once the
                // spinner is hidden it stays hidden for later navigations.
                loadingView.stop();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("user01", "shouldOverrideUrlLoading url is " + url);
                if (url != null) {
                    // URLs ending with this suffix stay in this web view, because returning false
                    // lets it load the URL itself. Any other non-null URL opens in a new activity,
                    // and returning true cancels the load here, so the tab keeps its current page.
                    if (url.endsWith("&chk=1")) {
                        //不跳转
                        Log.d("user01", "got it, no jump");
                        return false;
                    } else {
                        Log.d("user01", "jump");
                        startActivity(WebTTActivity.newIntent(getActivity(), url));
                        return true;
                    }
                }
                // A null URL is left to the web view.
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Asks for the smallest initial zoom; together with overview mode and a wide viewport, the
        // page starts zoomed out.
        webView.setInitialScale(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void onLazyLoad() {
        // lazy load, load url
        webView.loadUrl(getStringArg("url"));
        loadingView.start();
    }

    /**
     * @return webView是否能返回，能返回则返回true
     */
    public boolean goBackIfPossible(int keyCode) {
        boolean canGoBack = false;
        try {
            // Goes back only while the fragment's view is still attached and the web view has
            // history. It returns true only when goBack was called, and any exception is logged
            // and reported as false.
            if (getView() != null && getView().getParent() != null && webView != null && webView.canGoBack()) {
                webView.goBack();
                canGoBack = true;
            }
        } catch (Exception e) {
            Log.d("user01", Log.getStackTraceString(e));
        }
        return canGoBack;
    }
}
