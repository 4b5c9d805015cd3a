package net.cylalix.app.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.reactivex.disposables.Disposable;

import net.cylalix.app.eyu.R;
import net.cylalix.app.im.IMLoginUtils;
import net.cylalix.app.ui.BaseActivity;

/**
 * 网页容器Activity：加载extra"url"，没有时加载应用首页；返回键先后退网页历史
 */
public class BaseBrowserActivity extends BaseActivity implements IBrowserActivity {

    protected SysWebView mWebView;
    protected String mUrl;
    protected long oldTime;
    protected Disposable disposable;
    /**
     * 主页面不随"finish_all_activity"关闭
     */
    protected boolean isNeedGetFinishAllActivityMsg = false;
    protected int uploadFileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        mWebView = findViewById(R.id.webView);
        mUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = getString(R.string.web_app_url);
        }
        load();
    }

    protected void load() {
        mWebView.loadUrl(mUrl);
        JSHookAop.loadUrl(mWebView, mUrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网页有历史时后退，否则关闭页面
     */
    public boolean goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        finish();
        return false;
    }

    /**
     * 把IM未读消息总数交给网页
     */
    public void setIMUnReadCount() {
        if (!IMLoginUtils.isIMLogin()) {
            return;
        }
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long count) {
                callJs("javascript:mothed.setIMUnReadCount(" + count + ")");
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    /**
     * 收到新消息后通知网页刷新消息列表
     */
    public void refreshNotifications() {
        callJs("javascript:mothed.refreshNotifications()");
    }

    /**
     * 登录IM
     */
    public void loginIMTask() {
        IMLoginUtils.getIMSig(null);
    }

    private void callJs(String js) {
        if (mWebView != null && !isFinishing()) {
            mWebView.loadUrl(js);
            JSHookAop.loadUrl(mWebView, js);
        }
    }

    @Override
    public SysWebView getWebView() {
        return mWebView;
    }

    @Override
    public int getUploadFileType() {
        return uploadFileType;
    }

    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
