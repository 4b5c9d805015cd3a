/*
 * Hosts a SysWebView page and bridges it to native features. onCreate registers a JsInterface
 * under "android", chooses the URL and loads it; calls from the page to setUser and uploadFile are
 * moved onto the main thread. An upload request is stored in uploadBean and uploadFileType and
 * opens a picker for its file type; onActivityResult then reads the chosen paths under an extra
 * name picked by that stored type and hands them to H5UploadHelper. Calls from native code to the
 * page go through callJs, which runs javascript: URLs only while the activity is not finishing.
 */
package net.cylalix.app.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.bean.UploadBean;
import net.cylalix.app.eyu.R;
import net.cylalix.app.im.IMLoginUtils;
import net.cylalix.app.ui.AudioRecordActivityV6;
import net.cylalix.app.ui.BaseActivity;
import net.cylalix.app.ui.FileManageActivityV6;
import net.cylalix.app.ui.ImagesVideoChooseActivity;
import net.cylalix.app.upload.Resources;
import net.cylalix.app.upload.filemanager.H5UploadHelper;
import net.cylalix.app.utils.EmptyUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 网页容器Activity：加载extra"url"，没有时加载应用首页；返回键先后退网页历史。
 * 网页通过JS对象"android"交给应用当前用户、请求上传文件
 */
public class BaseBrowserActivity extends BaseActivity implements IBrowserActivity {

    protected SysWebView mWebView;
    protected String mUrl;
    protected long oldTime;
    /**
     * Disposed in onDestroy when it is set and still active.
     */
    protected Disposable disposable;
    /**
     * 主页面不随"finish_all_activity"关闭
     */
    protected boolean isNeedGetFinishAllActivityMsg = false;
    /**
     * Keeps the last request's type, because onActivityResult chooses its extra name by it; it
     * stays 0 until the first request.
     */
    protected int uploadFileType;
    /**
     * 网页当前的上传请求
     */
    protected UploadBean uploadBean;
    /**
     * Shared by the image, video and file pickers; audio recording answers under
     * AudioRecordActivityV6.request_code_record instead.
     */
    public static final int REQUEST_CODE_UPLOAD = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        mWebView = findViewById(R.id.webView);
        // WebView injects JS interfaces on the next page load, so the interface is registered
        // before load is called.
        mWebView.addJavascriptInterface(new JsInterface(), "android");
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
        // This only replaces getIntent(); it does not reload, so a new "url" extra has no effect
        // until something reads it again.
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed here: goBack either steps back through the page
            // history or finishes the activity.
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
        // false means the activity is finishing rather than stepping back in the page.
        return false;
    }

    /**
     * 把IM未读消息总数交给网页
     */
    public void setIMUnReadCount() {
        // Returns quietly when IM is not logged in. Errors from the count query are ignored, so
        // the page keeps whatever value it already shows.
        if (!IMLoginUtils.isIMLogin()) {
            return;
        }
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long count) {
                // The count goes straight into the script, so 5 gives
                // javascript:mothed.setIMUnReadCount(5).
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

    /**
     * 按上传请求的文件类型打开选择页面：2图片、3录音、4视频，其他为文件
     */
    protected void chooseUploadFile(UploadBean bean) {
        // The request is stored before the picker opens, because the result handler reads
        // uploadBean.
        uploadBean = bean;
        uploadFileType = bean.getFileType();
        // getIsMuti of 0 allows one file; any other value allows up to DEFAULT_IMAGE_NUMBER.
        int limit = bean.getIsMuti() == 0 ? 1 : ImagesVideoChooseActivity.DEFAULT_IMAGE_NUMBER;
        if (uploadFileType == 2) {
            Intent intent = new Intent(this, ImagesVideoChooseActivity.class);
            intent.putExtra("come_from", "from_webview");
            intent.putExtra(ImagesVideoChooseActivity.MAX_SELECT_IMAGE_COUNT, limit);
            startActivityForResult(intent, REQUEST_CODE_UPLOAD);
        } else if (uploadFileType == 3) {
            // Audio passes getMaxDurationTime cast to int and unscaled. Its result comes back
            // under request_code_record, not REQUEST_CODE_UPLOAD.
            AudioRecordActivityV6.enter(this, (int) bean.getMaxDurationTime(), bean.isCanSelectAudio(), bean.getContentUrl());
        } else if (uploadFileType == 4) {
            // Video passes the maximum duration multiplied by 1000, so 60 becomes 60000.
            Resources.openSelectedVideoChoose(this, REQUEST_CODE_UPLOAD, limit, bean.getMaxDurationTime() * 1000, bean.getFileSize());
        } else {
            FileManageActivityV6.launchForResult(this, limit, bean.getFileSize(), "0", true, REQUEST_CODE_UPLOAD);
        }
    }

    /**
     * 选好的文件上传后交给网页（mothed.setUploadFile）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, missing data and calls with no stored request are ignored. uploadBean
        // is not cleared afterwards, so a later result reuses the same request settings.
        if (resultCode != RESULT_OK || data == null || uploadBean == null) {
            return;
        }
        ArrayList<String> paths = null;
        if (requestCode == REQUEST_CODE_UPLOAD) {
            // Images come back under "urls", while video and files come back under "paths".
            paths = data.getStringArrayListExtra(uploadFileType == 2 ? "urls" : "paths");
        } else if (requestCode == AudioRecordActivityV6.request_code_record && data.getStringExtra("musicUrls") != null) {
            // The recorder returns a single path in "musicUrls", which is wrapped into a
            // one-element list.
            paths = new ArrayList<>(Collections.singletonList(data.getStringExtra("musicUrls")));
        }
        if (EmptyUtils.isEmpty(paths)) {
            return;
        }
        // The upload target, folder and progress flags all come from the stored request.
        H5UploadHelper.getInstance(this, uploadBean.getAppid(), uploadBean.getBucket(), paths, uploadBean.getIs2NetDisk(),
                uploadBean.getAppFolder(), uploadBean.getIsShowProgtessTips(), true).uploadFile();
    }

    /**
     * 网页调用的JS对象，调用不在主线程，交给主线程处理
     */
    public class JsInterface {

        /**
         * 网页登录的用户（JyUser的JSON），保存后登录IM
         */
        @JavascriptInterface
        public void setUser(String json) {
            // WebView calls JavascriptInterface methods on a background thread, so the save and
            // the event are moved to the main thread.
            runOnUiThread(() -> {
                // The user is saved under "eyu.user" before the event is posted, so anything that
                // reacts to the event can already load the new object.
                EyuApplication.I.saveObject(new Gson().fromJson(json, JyUser.class), "eyu.user");
                EventBus.getDefault().post("user_not_login");
            });
        }

        /**
         * 网页的上传请求（UploadBean的JSON）
         */
        @JavascriptInterface
        public void uploadFile(String json) {
            runOnUiThread(() -> chooseUploadFile(new Gson().fromJson(json, UploadBean.class)));
        }
    }

    private void callJs(String js) {
        // Does nothing before onCreate has set the view, and nothing once the activity is
        // finishing.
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
        // The subscription is disposed and the WebView destroyed before super.onDestroy runs.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
