/*
 * Shows the privacy policy page in a web view under a titled bar. The bar's back button closes the
 * screen, while the back key first steps back through the web view's history.
 */
package net.cylalix.app.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bertsir.zbar.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import net.cylalix.app.webview.SysWebView;

public class PrivacyActivity extends BaseActivity{
	private SysWebView mWebView;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		TextView title = this.findViewById(butterknife.R.id.title);
		title.setText("隐私政策");
		ImageButton back = this.findViewById(R.id.leftBtn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		mWebView = this.findViewById(R.id.webView);
		mWebView.getSettings().setSupportZoom(false);
		String url = getString(R.string.privacy_policy);
		mWebView.loadUrl(url);
		// The same view and URL are passed to the analytics JS bridge hook after loading.
		JSHookAop.loadUrl(mWebView,url);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return goBack();

		}
		return false;
	}

	public boolean goBack() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			// The SDK level is read from the string field and parsed. On level 16 and above, the
			// back key is reported as handled after navigating back.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
				return true;
			}
		} else {
			finish();
			return false;
		}
		return false;
	}
}
