package net.cylalix.app.webview;

/**
 * 应用内浏览器：打开extra"url"指定的网页
 */
public class MyBrowserActivity extends BaseBrowserActivity {
}
