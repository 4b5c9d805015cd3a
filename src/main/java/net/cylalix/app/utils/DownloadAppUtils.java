/*
 * Checks the server for a newer app build, shows an upgrade dialog, downloads the package and
 * installs it, with progress shown in a custom notification and on the dialog's upgrade button.
 * getLatestVersionInfo parses the response into an AppInfo and calls showUpdatedialog. The upgrade
 * button asks for write permission and then calls either downloadFile or installAPK. downloadFile
 * streams to a temp file while onLoading feeds percentages to updateHandler and uploadBtnPrgress,
 * then renames the file and installs it. A persisted "isDownloading" preference blocks a second
 * download, and the saved "upgrade_apk_path" lets installAPK find the package.
 */
package net.cylalix.app.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import cn.bertsir.zbar.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.qcloud.tuicore.util.PermissionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

import net.cylalix.app.EyuPreference;
import net.cylalix.app.MyEyuApplication;
import net.cylalix.app.bean.AppInfo;
import net.cylalix.app.http.subscriber.BaseSubscriber;
import net.cylalix.app.http2.http.HttpException;
import net.cylalix.app.http2.http.HttpHandler;
import net.cylalix.app.http2.http.ResponseInfo;
import net.cylalix.app.http2.http.callback.RequestCallBack;
import net.cylalix.app.http2.http.client.util.HttpUtils;
import net.cylalix.app.ui.BaseActivity;
import net.cylalix.app.ui.InstallApkReceiver;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.upload.http.HttpApi;
import net.cylalix.app.utils.log.Log;
import net.cylalix.app.widget.DownloadDialog;
import net.cylalix.app.widget.NiftyDialogBuilder;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Each getInstance call builds a new object, so the download state, paths and button reference
 * belong to one instance; only the preference flags are shared between instances.
 */
public class DownloadAppUtils {

    //文件的总大小
    private String mFileTotal = "";
    /**
     * The activity that hosts the dialog, supplies Context for notifications and intents, and is
     * checked by checkProgressValid before posted UI work runs.
     */
    private final BaseActivity activity;
    private HttpUtils mHttpUtils;
    /**
     * Set by initNotifyCation and read by updateHandler, so initNotifyCation must run before any
     * progress message is sent.
     */
    private NotificationManager mNotificationManager;
    private Notification mDownloadApkNotification;
    /**
     * Holds the running download's handle returned by HttpUtils.download.
     */
    private HttpHandler<File> mDownloadHandler;
    /**
     * Human-readable bytes received so far, written by onLoading and read by updateHandler when it
     * builds the "percent(current/total)" text.
     */
    private String mDownloadCurrentSize = "";
    /**
     * Constant true, so initNotifyCation always attaches the custom RemoteViews layout.
     */
    private final boolean isDisplayNotify = true;
    /**
     * Final package path, built from the download URL's last path segment; the temp file is
     * renamed to it on success.
     */
    private String target = "";
    /**
     * Download destination, renamed to target only in onSuccess, so a partial download never
     * appears under the final name.
     */
    private String tempTarget = "";
    /**
     * Set once onLoading reports 100 percent; after that, the upgrade button installs instead of
     * starting another download.
     */
    private boolean finishDounload = false;
    private DownloadDialog downloadDialog;
    /**
     * Receives a percentage in msg.what and redraws the notification; 100 switches it to the
     * finished layout, values below 100 update the bar, and larger values are ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Finished state: shows the total as both sizes, reveals the "tap to install" text and
            // hides the progress bar.
            if (msg.what == 100) {
                mDownloadApkNotification.contentView.setTextViewText(
                        R.id.notify_updata_size, 100 + "%(" + mFileTotal + "/"
                                + mFileTotal + ")");
                mDownloadApkNotification.contentView.setViewVisibility(
                        R.id.update_finish, View.VISIBLE);
                mDownloadApkNotification.contentView.setTextViewText(
                        R.id.update_finish, "已成功下载" + activity.getString(R.string.app_name) + "， 点击安装");
                // On one device brand the text is recoloured white, which matches the same check
                // in initNotifyCation.
                if (Build.BRAND.equalsIgnoreCase("LeEco")) {
                    mDownloadApkNotification.contentView.setTextColor(
                            R.id.notify_updata_size, Color.WHITE);
                    mDownloadApkNotification.contentView.setTextColor(R.id.update_finish, Color.WHITE);
                }
                mDownloadApkNotification.contentView.setViewVisibility(
                        R.id.notify_updata_progress, View.GONE);
                // Reusing the id that initNotifyCation used replaces the existing notification
                // instead of adding a new one; the analytics helper is told about each notify.
                mNotificationManager.notify(
                        541324229, mDownloadApkNotification);
                PushAutoTrackHelper.onNotify(mNotificationManager, 541324229, mDownloadApkNotification);
            } else if (msg.what < 100) {
                mDownloadApkNotification.contentView.setTextViewText(
                        R.id.notify_updata_size, msg.what + "%(" + mDownloadCurrentSize + "/"
                                + mFileTotal + ")");
                mDownloadApkNotification.contentView.setProgressBar(
                        R.id.notify_updata_progress, 100, msg.what, false);
                if (Build.BRAND.equalsIgnoreCase("LeEco")) {
                    mDownloadApkNotification.contentView.setTextColor(
                            R.id.notify_updata_size, Color.WHITE);
                }
                mNotificationManager.notify(
                        541324229, mDownloadApkNotification);
                PushAutoTrackHelper.onNotify(mNotificationManager, 541324229, mDownloadApkNotification);
            }
        }
    };
    /**
     * Upgrade button of the dialog, set in showUpdatedialog; download callbacks change its text,
     * so it stays null until the dialog has been shown.
     */
    private TextView btn_ungrade;

    private DownloadAppUtils(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds a fresh instance each time rather than returning a shared one.
     */
    public static DownloadAppUtils getInstance(BaseActivity activity) {
        return new DownloadAppUtils(activity);
    }

    /**
     * 检测当前activity是否安全
     * @return true or false
     */
    private boolean checkProgressValid() {
        // False once the activity is gone or finishing, so runnables posted to the UI thread skip
        // touching its views.
        if (activity == null || activity.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Builds the non-cancelable upgrade dialog from info, showing the release notes only when they
     * are non-empty, and wires the upgrade and cancel buttons.
     */
    public void showUpdatedialog(final AppInfo info) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                .getInstance(R.layout.dialog_layout2,activity);
        View customView = LayoutInflater.from(activity).inflate(
                R.layout.upgrade_dialog_view, null);

        TextView title = customView.findViewById(butterknife.R.id.title);
        TextView content = customView.findViewById(R.id.content);
        ScrollView scroll_view= customView.findViewById(R.id.scroll_view);
        btn_ungrade = customView.findViewById(R.id.btn_ungrade);
        TextView btn_cancel = customView
                .findViewById(R.id.btn_cancel);
        title.setText(EmptyUtils.getNotNullStr(info.getTitle()));
        // An empty update description hides the whole scroll area rather than showing an empty
        // box.
        if(!TextUtils.isEmpty(info.getUpdateContent())){
            scroll_view.setVisibility(View.VISIBLE);
            content.setText(info.getUpdateContent());
        }else{
            scroll_view.setVisibility(View.GONE);
        }
        btn_ungrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {//以手机流量为更新需提示
                // Only a warning; the download still goes ahead on mobile data.
                if(NetWorkUtil.networkType(activity) == NetWorkUtil.TYPE_MOBILE){
                    Toast.makeText(activity,
                            "您正使用手机流量下载...",
                            Toast.LENGTH_SHORT).show();
                }

                  // Storage write permission is requested on every tap; a grant either installs an
                  // already finished package or starts the download.
                  PermissionsUtil.requestWrite(activity, new PermissionsUtil.RequestListener(){
                      @Override
                      public void onResult(boolean result) {
                          if(result){
                              if(finishDounload){
                                  installAPK();
                              }else{
                                  downloadFile(info);
                              }
                          }else{
                              // Denied and no rationale to show, while still denied, means the
                              // system will not prompt again, so the user is sent to the app's
                              // settings page; otherwise only the toast is shown.
                              if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                      Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED) {
                                  Toast.makeText(activity,
                                          "需要打开存储权限才能正常下载",
                                          Toast.LENGTH_SHORT).show();
                                  PermissionUtils.launchAppDetailsSettings();
                              }else{
                                  Toast.makeText(activity,
                                          "需要打开存储权限才能正常下载",
                                          Toast.LENGTH_SHORT).show();
                              }
                          }
                      }

                      @Override
                      public void onCancel() {

                      }
                  });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Forced update ("1") hides cancel, so the non-cancelable dialog can be left only through
        // the upgrade button.
        if ("1".equals(info.getIsForceUpdate())) {
            btn_cancel.setVisibility(View.GONE);
        }
        // Dismisses the dialog, and for a forced update also finishes the host activity.
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                if ("1".equals(info.getIsForceUpdate())) {
                    activity.finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Back press and outside taps cannot close the dialog, so the two buttons are the only way
        // out.
        dialogBuilder.isCancelable(false)
                .isCancelableOnTouchOutside(false);
        dialogBuilder.setCustomView(customView);
        dialogBuilder.withTitle(null)
                .withMessage(null)
                .withDividerColor(null)
                .show();
    }

    /**
     * Opens the system screen where the user allows this app to install packages; NEW_TASK lets it
     * start from any Context.
     */
    private static void startInstallPermissionSettingActivity(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 检测新版本信息接口
     * @param isShwTips 已是最新版本时是否提示
     */
    public void getLatestVersionInfo(final boolean isShwTips) {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // Category is "0" when AppUtil.isJiazhang() holds, else "1" when AppUtil.isJigou() holds,
        // else "2".
        mHashMap.put("category", AppUtil.isJiazhang() ? "0" : (AppUtil.isJigou() ? "1" : "2"));
        mHashMap.put("appType", "0");
        mHashMap.put("version", "1.7.8");

        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // doOnNext can show the dialog or a toast directly.
        HttpApi.Instanse()
                .getTimService(TencentCloudUploadUtils.opengatewayUrl)
                .getLatestVersionInfo(mHashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<ResponseBody>(){
            @Override
            public void doOnNext(ResponseBody t) {
                try {
                    String content = t.string();
                    JSONObject json = new JSONObject(content);
                    String retCode = json.optString("retCode");
                    // Only retCode "000000" is handled; any other code ends silently with no
                    // dialog and no toast.
                    if ("000000".equals(retCode)) {
                        JSONObject dataObj = json
                                .optJSONObject("data");
                        AppInfo info = new AppInfo();
                        info.setUpdateTime(dataObj
                                .optString("updateTime"));
                        info.setVersionId(dataObj
                                .optString("versionId"));
                        info.setVersion(dataObj
                                .optString("version"));
                        // Chooses the 64-bit or 32-bit package URL according to the device CPU
                        // check.
                        if(CPUCheckUtils.is64Bit(activity)){
                            info.setDownloadUrl(dataObj
                                    .optString("downloadUrl64"));
                        }else {
                            info.setDownloadUrl(dataObj
                                    .optString("downloadUrl32"));
                        }
                        info.setCategory(dataObj
                                .optString("category"));
                        info.setAppType(dataObj
                                .optString("appType"));
                        info.setIsUpdate(dataObj
                                .optString("isUpdate"));
                        info.setIsForceUpdate(dataObj
                                .optString("isForceUpdate"));
                        info.setTitle(dataObj
                                .optString("title"));
                        info.setUpdateContent(dataObj
                                .optString("updateContent"));
                        // The dialog appears only when a download URL exists and isUpdate is "1";
                        // otherwise the "already latest" toast shows only if isShwTips was
                        // requested.
                        if (EmptyUtils
                                .isNotEmpty(info.getDownloadUrl())
                                && "1".equalsIgnoreCase(info
                                .getIsUpdate())) {
                            showUpdatedialog(info);
                            return;
                        } else if (isShwTips) {
                            ToastUtil.showToast("已是最新版本");
                            return;
                        }
                    }
                }catch (Exception e){
                    // A body read or JSON parse failure, or a missing data object that makes the
                    // next calls throw, is passed to the subscriber's error handling.
                    onError(e);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }

        });
    }

    /**
     * Synchronized on this instance, but the check that stops duplicate downloads is the persisted
     * "isDownloading" flag, which every instance shares.
     */
    private synchronized void downloadFile(final AppInfo info) {
        // While a download is marked as running, another tap only shows a toast.
        if (EyuPreference.I().getBoolean("isDownloading", false)) {
            ToastUtil.showToast("正在下载中");
            return;
        }

        //安装未知来源应用需要授权
        if(!activity.getPackageManager().canRequestPackageInstalls()){
            // Without permission to install packages, the user is sent to the settings screen and
            // the download is not started; a later tap has to start it.
            startInstallPermissionSettingActivity(activity);
            return;
        }
        //以手机流量为更新需提示
        if(NetWorkUtil.networkType(activity) == NetWorkUtil.TYPE_MOBILE){
            Toast.makeText(activity,
                    "您正使用手机流量下载...",
                    Toast.LENGTH_SHORT).show();
        }
        if (info != null) {
            String addess = info.getDownloadUrl();
            mHttpUtils = new HttpUtils();

            if (!TextUtils.isEmpty(info.getDownloadUrl())) {
                // The substring keeps the leading slash, so a URL ending in "/dl/app.apk" gives
                // getApkFilePath() + "/app.apk".
                this.target = FileUtil.getApkFilePath() + addess.substring(addess.lastIndexOf("/"));
                // The temp name is fixed, so each download overwrites the same file; it is deleted
                // first to start from zero.
                this.tempTarget = FileUtil.getApkFilePath() + "tem.apk_temp";

                File file = new File(tempTarget);
                if (file.exists()) {
                    file.delete();
                }

                // The final path is kept in memory and in preferences, so installAPK can find it
                // even after the in-memory value is lost.
                AppConfigs.upGradeApkPath = target;
                EyuPreference.I().putString("upgrade_apk_path",
                        AppConfigs.upGradeApkPath);
                Log.d("T9"," save target = "+target);
                // Removes an older package at the final path so the rename in onSuccess has a free
                // destination.
                File targetFile = new File(target);
                if (targetFile.exists()) {
                    targetFile.delete();
                }

                // Must run before the download starts, because updateHandler uses the notification
                // and manager it creates.
                initNotifyCation();

                // Set just before the download starts and cleared at 100 percent, in onSuccess or
                // in onFailure.
                EyuPreference.I().putBoolean("isDownloading", true);
                mDownloadHandler = mHttpUtils.download(addess, this.tempTarget, true, true,
                        new RequestCallBack<File>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                if (btn_ungrade != null) {
                                    btn_ungrade.setText("更新中");
                                }
                            }

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                                // Integer percent computed in long arithmetic, for example
                                // 5,242,880 of 20,971,520 bytes gives 500 times the smaller number
                                // over the larger, which is 25.
                                int schedule = (int) (100 * current / total);
                                mDownloadCurrentSize = formatFileSize(current);
                                mFileTotal = formatFileSize(total);
                                Log.d("T9"," download total = "+mFileTotal+" current = "+mDownloadCurrentSize+" schedule = "+schedule);
                                // The percent travels as the message "what", which updateHandler
                                // turns into notification text.
                                updateHandler.sendEmptyMessage(schedule);
                                uploadBtnPrgress(schedule);
                                // Reaching 100 marks the download finished and clears the running
                                // flag before onSuccess runs.
                                if (schedule == 100) {
                                    EyuPreference.I().putBoolean(
                                            "isDownloading", false);
                                    finishDounload = true;
                                    if (btn_ungrade != null) {
                                        btn_ungrade.setText("点击安装");
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                // Renames the temp file to the final name and installs it;
                                // installAPK reads the path saved in AppConfigs, which equals
                                // target.
                                if (!TextUtils.isEmpty(tempTarget)) {
                                    File file = new File(tempTarget);
                                    if (file.exists()) {
                                        file.renameTo(new File(target));
                                        installAPK();
                                    }
                                    EyuPreference.I().putBoolean(
                                            "isDownloading", false);
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Clearing the flag lets the user try again; the notification and
                                // button text keep their last state.
                                EyuPreference.I().putBoolean("isDownloading", false);
                            }
                        });
            }
        }
    }

    /**
     * Updates the upgrade button on the UI thread: below 100 it shows the percent, for example 37
     * gives "更新中(37%)", and at 100 or more it shows the install text.
     */
    public void uploadBtnPrgress(final float progress) {
        MyEyuApplication.I.postOnUI(new Runnable() {
            @Override
            public void run() {
                if (!checkProgressValid()) {
                    return;
                }
                if (btn_ungrade != null) {
                    if (progress < 100) {
                        btn_ungrade.setText("更新中(" + getNoMoreThanTwoDigits((progress / 100) * 100) + "%)");
                    } else {
                        btn_ungrade.setText("点击安装");
                    }
                }
            }
        });
    }

    /**
     * Forwards progress to the download dialog when it exists; values outside 0 to 100 are
     * dropped.
     */
    public void uploadPrgress(final float progress) {
        MyEyuApplication.I.postOnUI(new Runnable() {
            @Override
            public void run() {
                if (!checkProgressValid()) {
                    return;
                }
                if (progress < 0 || progress > 100) {
                    return;
                }
                if (downloadDialog != null) {
                    downloadDialog.setProgress(progress);
                }
            }
        });
    }

    /**
     * Formats with at most two decimals, rounding down, so 12.349 gives "12.34" and 37.0 gives
     * "37".
     */
    public String getNoMoreThanTwoDigits(double pFloat) {
        DecimalFormat mDf = new DecimalFormat("0.##");
        mDf.setRoundingMode(RoundingMode.FLOOR);
        return mDf.format(pFloat);
    }

    /**
     * Creates the download dialog on first use and reuses it until destroyDialog clears it; it
     * cannot be cancelled by the user.
     */
    public void showDialog() {
        MyEyuApplication.I.postOnUI(new Runnable() {
            @Override
            public void run() {
                if (!checkProgressValid()) {
                    return;
                }
                if (downloadDialog == null) {
                    downloadDialog = new DownloadDialog(activity, R.style.NewLoading);
                }
                downloadDialog.show();
                downloadDialog.setCancelable(false);
            }
        });
    }


    /**
     * 检验md5
     */
    private void compareMd5(AppInfo info, String operationUrl) {
        try {
            File f = new File(
                    operationUrl);
            String md5 = MD5.getFileMD5String(f);
            if ((info.getMd5sum() != null)
                    && info.getMd5sum().equals(md5)) {

                installAPK();

            } else {
                Toast.makeText(activity,
                        "当前安装包已损坏，重新下载",
                        Toast.LENGTH_SHORT).show();
                f.delete();
                downloadFile(info);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Creates the progress notification with an indeterminate bar and broadcasts to
     * InstallApkReceiver for swipe-away and tap; it also stores the manager and notification that
     * updateHandler later changes.
     */
    private void initNotifyCation() {
        // 初始化NotificationManager
        mNotificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new MiscUtils()
                .getNotificationBuilder(activity);
        mBuilder.setTicker(activity.getString(R.string.app_name) + "开始下载");
        mBuilder.setAutoCancel(true);

        // Swiping the notification away sends action "notification_cancelled" to
        // InstallApkReceiver.
        Intent stopIntent = new Intent();
        stopIntent.setAction("notification_cancelled");
        stopIntent.setClass(activity, InstallApkReceiver.class);
        PushAutoTrackHelper.hookIntentGetBroadcast(activity, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Both PendingIntents use request code 0 and the same receiver class, but their actions
        // differ, so they stay separate intents; FLAG_IMMUTABLE is added for recent platform
        // rules.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(activity, 0,
                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(stopPendingIntent, activity, 0,
                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setDeleteIntent(stopPendingIntent);

        // A tap sends action "notification_clicked" to the same receiver.
        Intent clickIntent = new Intent();
        clickIntent
                .setAction("notification_clicked");
        clickIntent.setClass(activity, InstallApkReceiver.class);
        PushAutoTrackHelper.hookIntentGetBroadcast(activity, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(activity, 0,
                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(clickPendingIntent, activity, 0,
                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(clickPendingIntent);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);

        RemoteViews view = new RemoteViews(activity.getPackageName(),
                R.layout.download_apk_notify_view);
        view.setTextViewText(R.id.notify_updata_values_tv,
                activity.getString(R.string.app_name));

        if ("LeEco".equalsIgnoreCase(android.os.Build.BRAND)) {
            view.setTextColor(R.id.notify_updata_values_tv, Color.WHITE);
        }

        // Indeterminate until the first progress message calls setProgressBar with a real value.
        view.setProgressBar(R.id.notify_updata_progress, 100, 1, true);
        if (isDisplayNotify) {
            mBuilder.setContent(view);
        }
        mBuilder.setOnlyAlertOnce(true);
        mDownloadApkNotification = mBuilder.build();
        // Plain assignment replaces every flag the builder set and leaves only the ongoing flag,
        // so the user cannot swipe the notification away while it shows.
        mDownloadApkNotification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(541324229,
                mDownloadApkNotification);
        PushAutoTrackHelper.onNotify(mNotificationManager, 541324229, mDownloadApkNotification);
    }

    /**
     * Installs through the topmost activity, taking the path from AppConfigs or, when that is
     * empty, from the saved preference; nothing happens if the file is gone.
     */
    private void installAPK() {
        Activity topActivity = BaseAppLifeCycle.getTopActivity();
        if (TextUtils.isEmpty(AppConfigs.upGradeApkPath)) {
            AppConfigs.upGradeApkPath = EyuPreference.I().getString(
                    "upgrade_apk_path", "");
        }

        if (!TextUtils.isEmpty(AppConfigs.upGradeApkPath)) {
            File f = new File(AppConfigs.upGradeApkPath);
            if (f.exists()) {
                MiscUtils.installApk(topActivity, AppConfigs.upGradeApkPath);
            }
        }
    }

    /**
     * Picks the largest unit below which the size falls, for example 1536 gives "1.50KB" and
     * 3,145,728 gives "3.00MB"; the "#.00" pattern drops a leading zero, so 0 gives ".00B".
     */
    public String formatFileSize(long fileS) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Dismisses the dialog only if it is showing and then drops it, so the next showDialog builds
     * a new one.
     */
    public void destroyDialog() {
        MyEyuApplication.I.postOnUI(new Runnable() {
            @Override
            public void run() {
                if (!checkProgressValid()) {
                    return;
                }
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
            }
        });
    }

}
