/*
 * Hosts the app's main web page and routes instant-messaging payloads into it. onCreate resets a
 * download flag and subscribes to EventBus and TUICore events. load() checks the network and the
 * web core, then runs start-up tasks and loads mUrl, or offers an X5 plugin download on older
 * systems. IM payloads come from the "IMdata" intent bundle, the "offline_msg_xm" EventBus
 * message, or TUICore C2C messages; each carries a JSON "ext" whose "entity" object either opens a
 * chat or loads a URL. C2C messages from one fixed sender become system notifications whose tap
 * intent brings the same ext back here.
 */
package net.cylalix.app.webview;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.bertsir.zbar.R;

import com.mob.MobSDK;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuiconversation.util.TUIUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.EyuPreference;
import net.cylalix.app.callback.CallBack;
import net.cylalix.app.im.IMLoginUtils;
import net.cylalix.app.im.InitIMTask;
import net.cylalix.app.share.InitShareTask;
import net.cylalix.app.task.InitX5WebCoreTask;
import net.cylalix.app.task.TaskDispatcher;
import net.cylalix.app.utils.ActivityUtil;
import net.cylalix.app.utils.AppUtil;
import net.cylalix.app.utils.DownloadAppUtils;
import net.cylalix.app.utils.EventMsg;
import net.cylalix.app.utils.MessageDialogUtils;
import net.cylalix.app.utils.NetWorkUtil;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.log.Log;
import net.cylalix.common.utils.EmptyUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainMainActivity extends BaseBrowserActivity implements
        ITUINotification {
    /**
     * Cleared by onNewIntent; while it is still true, loadUrl also runs the app update check.
     */
    private boolean isFist = true;
    /**
     * Set once a non-empty ext has been processed; dealIMIntent does nothing while it is true, and
     * onNewIntent resets it for each new intent.
     */
    private boolean hasDealIMIntent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadUrl skips the update check while this flag is true, so a value left over from an
        // earlier run would block the check.
        EyuPreference.I().putBoolean("isDownloading", false);
        // EventBus throws if the same subscriber is registered twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initEvent();
        EyuApplication.I.initWXApi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isFist = false;
        hasDealIMIntent = false;
        // When not yet logged in, the payload is left for the "IMLoginSuccess" event, which calls
        // dealIMIntent on getIntent().
        if (IMLoginUtils.isIMLogin()) {
            dealIMIntent(intent);
        }
        if (AppUtil.isJiazhang() && intent != null) {
            String url = intent.getStringExtra("url");
            // Only URLs containing "companyId" are loaded; every loadUrl in this class is paired
            // with a JSHookAop.loadUrl call with the same argument.
            if (!TextUtils.isEmpty(url) && url.contains("companyId")) {
                mWebView.reload();
                mWebView.loadUrl(url);
                JSHookAop.loadUrl(mWebView,url);
            }
        }
    }

    /**
     * Expects ext like {"entity":{...}}. Example: chatType 2 with action 1 opens the chat with
     * "xwpxjgpt_10000"; chatType 3 with a non-empty url loads that url; chatType 1 with action 0
     * does nothing.
     */
    private void setHasDealIMIntentExt(String ext) {
        if (EmptyUtils.isNotEmpty(ext)) {
            Log.d("imExt=" + ext);

            // The flag is set before parsing, so malformed text still counts as handled and a
            // later dealIMIntent call will not retry it.
            hasDealIMIntent = true;
            try {
                JSONObject jsonObject = new JSONObject(ext).optJSONObject("entity");
                String sender = jsonObject.optString("sender");
                int action = jsonObject.optInt("action");
                String content = jsonObject.optString("content");
                String url = jsonObject.optString("url");
                int chatType = jsonObject.optInt("chatType");
                if ((chatType == 1 || chatType == 2) && action == 1) {
                    TUIUtils.startChat("xwpxjgpt_10000", "", 1);
                } else if (chatType == 3 && net.cylalix.app.utils.EmptyUtils.isNotEmpty(url)) {
                    mWebView.loadUrl(url);
                    JSHookAop.loadUrl(mWebView,url);
                }

            } catch (JSONException e) {
                // Only the stack trace is printed; nothing is opened for text that is not JSON.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the "IMdata" bundle and hands its "ext" string to setHasDealIMIntentExt; returns early
     * when that bundle is empty.
     */
    private void dealIMIntent(Intent intent) {
        if (!hasDealIMIntent && intent != null) {
            Bundle baseBundle = intent.getBundleExtra("IMdata");
            Bundle bundleExtra = intent.getBundleExtra("IMdata");
            Bundle dataBundle = baseBundle;
            if (net.cylalix.app.utils.EmptyUtils.isNotEmpty(baseBundle)) {
                dataBundle = baseBundle;
            }
            if (net.cylalix.app.utils.EmptyUtils.isNotEmpty(bundleExtra)) {
                dataBundle = bundleExtra;
            }
            if (net.cylalix.app.utils.EmptyUtils.isEmpty(baseBundle)) {
                return;
            }
            // createNotification stores its payload under this same "ext" key inside "IMdata", so
            // a tapped notification is read here.
            String ext = dataBundle.getString("ext");
            setHasDealIMIntentExt(ext);
        }
    }


    @Override
    public boolean goBack() {
        if (null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
            // Build.VERSION.SDK is a string, so it is parsed before comparing; from API 16 on, a
            // web history step reports the back press as consumed.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                return true;
            }
            return false;
        } else {
            // Double-press exit. Example: a first press at 10,000 ms elapsed shows the toast and
            // stores oldTime; a second press at 11,500 ms is only 1,500 ms later (not above 2,000
            // ms), so the activity finishes.
            if (SystemClock.elapsedRealtime() - oldTime > 2 * 1000) {
                ToastUtil.showToast("再按一次退出" + getString(R.string.app_name) + "APP");
                oldTime = SystemClock.elapsedRealtime();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Receives plain String events on the main thread; strings that are not listed and other
     * object types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event == null) {
            return;
        }
        if (event instanceof String) {
            String msg = (String) event;
            // The IM signature became invalid: log out, close the other screens, and tell the user
            // that the account was logged in on another device.
            if ("IMSigInvalidate".equals(msg)) {
                loginInvalidate();
                EventBus.getDefault().post(new EventMsg(null, "finish_all_activity"));
                ActivityUtil.finishAllActivityExceptFirst();
                ToastUtil.showToast("账号在其他设备登录");
            } else if ("IMLoginSuccess".equals(msg)) {
                setIMUnReadCount();
                //上个界面未处理IM离线消息点击推送
                dealIMIntent(getIntent());
                // From now on, every received message rebuilds the notifications.
                V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
                    @Override
                    public void onRecvNewMessage(V2TIMMessage msg) {
                        super.onRecvNewMessage(msg);
                        refreshNotifications();
                    }
                });
            } else if ("user_not_login".equals(msg)) {
                loginIMTask();
            }
        }
    }

    /**
     * Unlike dealIMIntent, this path skips the hasDealIMIntent check. A null value becomes the
     * text "null", which fails JSON parsing and is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMsg msg) {
        if (msg != null && "offline_msg_xm".equals(msg.msg)) {
            setHasDealIMIntentExt(String.valueOf(msg.value));
        }
    }

    /**
     * Disposes any pending subscription before logging out, then tells the page through its
     * JavaScript accountLogout function, posted to the UI thread.
     */
    private void loginInvalidate() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        IMLoginUtils.logout(true);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mWebView.loadUrl("javascript:mothed.accountLogout()");
                JSHookAop.loadUrl(mWebView,"javascript:mothed.accountLogout()");
            }
        });
    }

    @Override
    protected boolean isNeedGetFinishAllActivityMsg() {
        return isNeedGetFinishAllActivityMsg;
    }

    /**
     * Both registrations pass this activity as the listener; onNotifyEvent matches these exact key
     * and subKey strings.
     */
    private void initEvent() {
        TUICore.registerEvent("eventTotalUnreadCount", "unreadCountChanged", this);
        TUICore.registerEvent("CRecvNewMessage", "onC2CRecvNewMessage", this);
    }

    @Override
    public void onNotifyEvent(String key, String subKey, Map<String, Object> param) {
        // Unread-count changes refresh the badge. C2C messages only lead to a notification when
        // they come from "xwpxjgpt_10000" and carry offline-push ext bytes.
        if (key.equals("eventTotalUnreadCount")) {
            if (subKey.equals("unreadCountChanged")) {
                // 未读消息总数发生变更
                setIMUnReadCount();
            }
        } else if (key.equals("CRecvNewMessage")) {
            if (subKey.equals("onC2CRecvNewMessage") && param != null) {
                TUIMessageBean xmMessageBean = (TUIMessageBean) param.get("Msg");
                if (xmMessageBean != null) {
                    if (!xmMessageBean.getSender().equals("xwpxjgpt_10000")) {
                        return;
                    }
                    byte[] data = xmMessageBean.getV2TIMMessage().getOfflinePushInfo().getExt();
                    if (data == null) {
                        return;
                    }
                    // Decodes the bytes with the platform default charset.
                    String ext = new String(data);
                    String title = xmMessageBean.getV2TIMMessage().getOfflinePushInfo().getTitle();
                    createNotification(ext, title);
                }
            }
        }
    }

    /**
     * Each notification takes two values: first 1234 as the request code and 1235 as the notify
     * id, then 1236 and 1237. Distinct request codes stop PendingIntents that differ only in
     * extras from being treated as the same one. The counter is per instance, so a new activity
     * starts again at 1234.
     */
    private int req = 1234;

    /**
     * Only entity.content is used, as text and ticker; when msg is not JSON, content stays "" and
     * the notification is still posted with the title.
     */
    public void createNotification(String msg, String title) {
        String content = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            JSONObject entityJson = jsonObject.optJSONObject("entity");
            String sender = entityJson.optString("sender");
            int action = entityJson.optInt("action");
            content = entityJson.optString("content");
            String url = entityJson.optString("url");

        }
        NotificationManager notificationManager = EyuApplication.I.getNotificationManager();
        NotificationCompat.Builder builder;
        // From Android O onward a builder needs a channel id, so the package name is used; older
        // versions take null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // 以包名作为通知渠道ID
            String NOTIFICATION_CHANNEL_ID = EyuApplication.I.getPackageName();
            builder = new NotificationCompat.Builder(EyuApplication.I.getApplicationContext(),
                    NOTIFICATION_CHANNEL_ID);

        } else {
            builder = new NotificationCompat.Builder(EyuApplication.I.getApplicationContext(), (String) null);
        }
        Intent intent = new Intent();
        // The tap opens this activity with the raw ext in the "IMdata" bundle, the same shape that
        // dealIMIntent reads.
        intent.setClassName(EyuApplication.I.getPackageName(), "net.cylalix.app.webview.TrainMainActivity");
        Bundle bundle = new Bundle();
        bundle.putString("ext", msg);
        intent.putExtra("IMdata", bundle);
        int requestCode = req++;
        PushAutoTrackHelper.hookIntentGetActivity(EyuApplication.I, requestCode, intent, 0);
        // FLAG_IMMUTABLE keeps the extras fixed at creation time.
        PendingIntent contentIntent = PendingIntent.getActivity(EyuApplication.I, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(contentIntent, EyuApplication.I, requestCode, intent, 0);

        String ticker = content;
        builder.setContentTitle(title).setContentText(content).setContentIntent(contentIntent).setTicker(ticker)
                .setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)//设置默认的提示音，振动方式，灯光
                .setSmallIcon(R.drawable.logo);
        Notification notif = builder.build();
        // The notification is removed once it is tapped.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        int notifyId = req++;
        notificationManager.notify(notifyId, notif);//第一个参数如果一样的话，会代替原来的通知栏消息
        PushAutoTrackHelper.onNotify(notificationManager, notifyId, notif);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so the count stays current after returning from other
        // screens.
        setIMUnReadCount();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void load() {
        // With no network only a toast is shown and nothing is loaded; this method does not retry.
        if (!NetWorkUtil.isAvailable(this)) {
            ToastUtil.showToast("当前网络不可用，请先检查网络");
        } else {
            // The normal path runs when the X5 core is active or the system is Android 9 or later;
            // otherwise the dialog offers a plugin download, and cancelling it finishes the
            // activity.
            if (mWebView.getIsX5Core() || !isLowVersion()) {
                //正常流程
                initTask();
                loadUrl();
            } else {
                //系统版本低于android 9.0且未使用x5内核 提示用户进行x5离线插件下载
                MessageDialogUtils.showTipsDialog(TrainMainActivity.this, "提示",
                        "您当前的系统android版本过低，需要安装插件后重启app才能正常使用，是否下载插件",
                        " 退出APP", "确定下载", new MessageDialogUtils.OnDialogClickListener() {
                            @Override
                            public void confirm(Dialog dialog) {
                                dialog.dismiss();
                                dealLowVersionX5();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * P is API 28, so API 27 and below count as low.
     */
    public static boolean isLowVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    /**
     * 针对android9.0以下版本的手机下载x5插件
     */
    private void dealLowVersionX5() {
        // Allows downloading over mobile data. The listener shows progress in the loading dialog
        // and, once installation finishes, asks for a restart.
        showLoadingDialog("下载中");
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {

            }

            @Override
            public void onInstallFinish(int i) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        MessageDialogUtils.showTipsDialog(TrainMainActivity.this, "提示",
                                "插件下载成功，请重启app", "", "确定", new MessageDialogUtils.OnDialogClickListener() {
                                    @Override
                                    public void confirm(Dialog dialog) {
                                        dialog.dismiss();
                                        finish();
                                        // Ends the process, so the next launch starts fresh with
                                        // the installed plugin.
                                        System.exit(0);
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {

                                    }
                                });
                    }
                });
            }

            @Override
            public void onDownloadProgress(int i) {
                // The loading dialog is updated on the UI thread, with text such as "下载：42%".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog("下载：" + i + "%");
                    }
                });
            }
        });
        // Settings are applied before the X5 environment is initialised and the download starts;
        // any exception here is only printed.
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", true);
            QbSdk.initTbsSettings(map);
            QbSdk.initX5Environment(context, null);
            TbsDownloader.startDownload(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化启动任务
     */
    private void initTask() {
        // The policy grant result is submitted before the dispatcher starts the X5, IM and share
        // initialisation tasks; the X5 task's callback does nothing.
        MobSDK.submitPolicyGrantResult(true, null);
        TaskDispatcher.createInstance(getApplicationContext())
                .addTask(new InitX5WebCoreTask(new CallBack() {
                    @Override
                    public void doNext(Object obj) {
                    }
                }))
                .addTask(new InitIMTask())
                .addTask(new InitShareTask())
                .start();
    }

    private void loadUrl() {
        mWebView.loadUrl(mUrl);
        JSHookAop.loadUrl(mWebView,mUrl);

        // The update check only runs on a load before any onNewIntent, and only when no download
        // is flagged as in progress.
        if (isFist) {
            if (!EyuPreference.I().getBoolean("isDownloading", false)) {
                //应用更新检查
                DownloadAppUtils.getInstance(this).getLatestVersionInfo(false);
            }
        }
    }
}
