/*
 * Web view that runs the same setup from both constructors, so instances built in code and ones
 * inflated from XML get the same settings and link handling.
 */
package net.cylalix.app.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 应用内网页控件：X5内核，不可用时由X5退回系统WebView；开启JS和本地存储，链接在本控件内打开
 */
public class SysWebView extends WebView {

    public SysWebView(Context context) {
        super(context);
        init();
    }

    public SysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true marks the navigation as
                // handled, so no other app is asked to open the link.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
