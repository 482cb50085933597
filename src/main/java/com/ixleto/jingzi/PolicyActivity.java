/*
 * Shows the privacy policy page bundled in the app assets inside a WebView, under a title and a
 * close button. Back first walks back through the WebView history and leaves the screen only when
 * there is no history left. Leaving by Back or by the close button destroys the WebView and clears
 * the field.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class PolicyActivity extends Activity {

    private WebView webView;
	ImageView closeButton;
	private TextView titleView;

    @Override
    public void onBackPressed() {
      if (webView.canGoBack()) {
        webView.goBack();
      } else {
        if (webView != null) {
          webView.destroy();
          webView = null;
        }
        super.onBackPressed();
      }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
		ActivityStyler.setStatusBarColor(PolicyActivity.this, R.color.page_bg);
		closeButton = findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (webView != null) {
					webView.destroy();
					webView = null;
				}
				PolicyActivity.this.finish();
			}
		});
		titleView = findViewById(R.id.title);
		titleView.setText("隐私政策");
        webView = findViewById(R.id.webvView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 支持viewport
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        // 支持缩放，不显示缩放按钮
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Wide viewport, overview mode and the smallest initial scale start the page zoomed out to
        // the screen; pinch zoom stays on, without on-screen buttons.
        webView.setInitialScale(1);
        // 启用localStorage 和 sessionStorage
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl("file:///android_asset/yszc2.html");

        // 链接在当前WebView中打开。
        webView.setWebViewClient(new WebViewClient() {

          @Override
          public void onPageFinished(WebView view, String url) {
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.isEmpty()) {
              view.loadUrl(url);
            }
            return true;
          }
        });
    }
}
