/*
 * Shows the user service agreement in a SysWebView with zoom disabled, loading a URL taken from a
 * string resource. A title bar's back button closes the screen. The back key first steps back
 * through the web view's history and finishes the activity only when there is none.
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

/*
 * 用户服务协议
 */
public class ServiceAgreementActivity extends BaseActivity {

	private SysWebView mWebView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_agreement);

		TextView middleView = findViewById(butterknife.R.id.title);
		middleView.setText("用户服务协议");

		ImageButton leftBtn = findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		mWebView = findViewById(R.id.webView);
		mWebView.getSettings().setSupportZoom(false);//禁止缩放
		// JSHookAop.loadUrl passes the same URL to the analytics JS bridge after the web view
		// starts loading it.
		String url = getString(R.string.user_service_agreement);
		mWebView.loadUrl(url);
		JSHookAop.loadUrl(mWebView, url);
	}
	
	/**
	 * Only the back key is handled; every other key returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        	return goBack();
		return false;
	}

	public boolean goBack() {
		if(mWebView!=null&&mWebView.canGoBack()){
			mWebView.goBack();
			// After stepping back in history, the event is reported as consumed on API 16 and
			// above, read by parsing the SDK string; finishing returns false.
			return Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.JELLY_BEAN?true:false;
		}else{
			finish();
			return false;
		}
	}

}
