package com.dalnobex.bengda.web;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;

/**
 * Shows the page of the "url" extra; the page title fills the title bar.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;
    private TextView titleText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_page;
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.web_page_title);
        webView = (WebView) findViewById(R.id.web_page_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this view rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleText.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // LinkTextView also links bare "www." text, which has no scheme.
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            titleText.setText(url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
