/*
 * Application subclass that sets up app-wide state when the process starts and lends shared
 * services to the rest of the app. onCreate publishes the instance as the static I, reads the
 * gateway URL, makes a main-thread Handler, records the storage mode and files directory, starts
 * the image-loading init tasks and configures the media player. The WeChat API, notification
 * manager and HTTP proxy cache are created lazily on first request and kept in fields. It also
 * saves Serializable objects to app-private files and reads them back, guarding only "eyu.user"
 * with a read/write lock and keeping the JyUser in memory. Static state and the UI-posting helpers
 * are only usable after onCreate has run.
 */
package net.cylalix.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.baidu.cloud.media.player.BDCloudMediaPlayer;
import com.danikula.videocache.HttpProxyCacheServer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.cylalix.app.bean.JyUser;
import net.cylalix.app.eyu.R;
import net.cylalix.app.task.InitGlideTask;
import net.cylalix.app.task.InitImageLoaderTask;
import net.cylalix.app.task.TaskDispatcher;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.utils.AppUtil;

public class EyuApplication extends Application {
    private final int pushId = 10000;

    private NotificationManager notificationManager;

    public static final String APPLICATION_ID_KEY = "APPLICATION_ID";

    public static final String APPLICATION_VERSION_CODE_KEY = "VERSION_CODE";

    /**
     * Null until onCreate runs; createNotification and registeNotification reach the application
     * through this static field.
     */
    public static EyuApplication I;
    private Handler mainHandler;

    /**
     * 网关地址
     */
    public static String opengatewayUrl;

    /**
     * Set only on Android Q and later, where it is true when the app is not in legacy
     * external-storage mode; below Q it stays false.
     */
    public static boolean notExternalStorageLegacy;

    /**
     * 保存app目录
     */
    public static File homeFile;

    public static boolean debugMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before init() so that any code init() reaches that reads EyuApplication.I sees
        // this instance.
        I = this;
        init();
    }

    private void init() {
        // The same gateway URL string is stored both here and in the upload utility's static
        // field.
        TencentCloudUploadUtils.opengatewayUrl = opengatewayUrl = getString(R.string.opengatewayurl);
        mainHandler = new Handler(getMainLooper());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notExternalStorageLegacy = !Environment.isExternalStorageLegacy();
        }
        // App-specific external files root; Android returns null when shared storage is
        // unavailable.
        homeFile = getExternalFilesDir("");


        // Tasks are queued in this order and then handed to the dispatcher by start().
        TaskDispatcher.createInstance(this).addTask(new InitGlideTask())
                .addTask(new InitImageLoaderTask())
                .start();

        initBDPlayer();
    }


    private void initBDPlayer() {
        BDCloudMediaPlayer.setAppId("YOUR_BD_CLOUD_APP_ID");
        BDCloudMediaPlayer.setAK("YOUR_BD_CLOUD_ACCESS_KEY");
    }

    private IWXAPI mWXApi;

    /**
     * The first call builds and registers the API through initWXApi; later calls return the stored
     * instance.
     */
    public IWXAPI getWXApi() {
        if (mWXApi == null) {
            initWXApi();
        }
        return mWXApi;
    }

    /**
     * The app id is chosen by variant flags checked in order, and the first true one wins; if none
     * is true the default id stays.
     */
    public void initWXApi() {
        String wechatId = "YOUR_WECHAT_APP_ID";
        if (AppUtil.isJiazhang()) {
            wechatId = "YOUR_WECHAT_APP_ID";
        } else if (AppUtil.isJigou()) {
            wechatId = "YOUR_WECHAT_APP_ID_JIGOU";
        } else if (AppUtil.isGuanli()) {
            wechatId = "YOUR_WECHAT_APP_ID_GUANLI";
        }
        // An existing instance is reused, so only the id from the first call reaches createWXAPI.
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), wechatId, true);
        }
        // Registration is skipped when the WeChat client is not installed, but the instance is
        // still kept, so getWXApi will not create it again.
        if (!mWXApi.isWXAppInstalled()) {
            return;
        }
        mWXApi.registerApp(wechatId);
    }

    /**
     * 推送
     *
     * @param senderStr 发送人
     * @param content   内容
     * @param azNum     通知提示数
     */
    public void createNotification(String senderStr, String content, int azNum) {
        // Going through getNotificationManager makes sure the channel exists on Android O+ before
        // notify is called.
        NotificationManager mNotificationManage = EyuApplication.I.getNotificationManager();
        NotificationCompat.Builder builder;
        // On O and later the channel id is the package name, matching the channel made in
        // registeNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(
                    EyuApplication.I.getApplicationContext(), EyuApplication.I.getPackageName());
        } else {
            builder = new NotificationCompat.Builder(
                    EyuApplication.I.getApplicationContext(), (String) null);
        }
        // 点击通知时转移内容
        Intent intent = new Intent();
        intent.setClassName(EyuApplication.I.getPackageName(), "net.cylalix.app.LaunchActivity");
        intent.putExtra("data", "");
        // 将Intent封装进PendingIntent中，点击通知的消息后，系统自动执行该Intent
        EyuApplication application = EyuApplication.I;
        // The analytics hook calls wrap PendingIntent creation and notify, using the same request
        // code 0 and flags as the real calls.
        PushAutoTrackHelper.hookIntentGetActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent that already exists keeps
        // its identity but gets this intent's extras. FLAG_IMMUTABLE satisfies Android 12's
        // requirement that a mutability flag be set.
        PendingIntent pendingIntent = PendingIntent.getActivity(application, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, application, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // setNumber passes azNum as the count that launchers may show as a badge.
        builder.setContentTitle(I.getString(R.string.app_name) + "消息通知")
                .setContentText(senderStr + ":" + content).setContentIntent(pendingIntent)
                .setNumber(azNum).setTicker(senderStr + ":" + content)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.logo);
        Notification notification = builder.build();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The id is fixed at 0, so each new message replaces the one already shown rather than
        // stacking.
        mNotificationManage.notify(0, notification);
        PushAutoTrackHelper.onNotify(mNotificationManage, 0, notification);
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = registeNotification();
        }
        return notificationManager;
    }

    /**
     * Returns the system manager on every API level and creates the channel only on O+. The
     * vibration pattern means wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
     */
    public NotificationManager registeNotification() {
        NotificationManager mNotificationManage = (NotificationManager) EyuApplication.I
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String packageName = getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel;
            CharSequence name = "新消息通知";
            String description = "聊天消息提醒";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            mChannel = new NotificationChannel(packageName, name, importance);
            mChannel.setDescription(description);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            if (mNotificationManage != null) {
                mNotificationManage.createNotificationChannel(mChannel);
            }
        }
        return mNotificationManage;
    }

    /**
     * A runnable posted before init() has made the handler is silently dropped, and the same goes
     * for the two helpers below.
     */
    public void postOnUI(Runnable runnable) {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(runnable);
    }

    public void postDelayOnUI(Runnable runnable, long delay) {
        if (mainHandler != null)
            mainHandler.postDelayed(runnable, delay);
    }

    public void removeCallBacks(Runnable runnable) {
        if (mainHandler != null)
            mainHandler.removeCallbacks(runnable);
    }

    /**
     * Builds a new options object on each call. RGB_565 uses 2 bytes per pixel instead of 4 for
     * ARGB_8888, which halves bitmap memory, and IN_SAMPLE_INT downsamples by an integer factor
     * while decoding.
     */
    public static DisplayImageOptions defaultOptions() {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.cacheInMemory(true);
        b.cacheOnDisk(true);
        b.considerExifParams(true);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        b.displayer(new SimpleBitmapDisplayer());
        b.bitmapConfig(Bitmap.Config.RGB_565);
        return b.build();
    }

    // 视频，音频代理缓存服务端
    private HttpProxyCacheServer proxy;

    /**
     * The context's application must be an EyuApplication or the cast throws. The proxy server is
     * created on the first call and shared after that.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        EyuApplication app = (EyuApplication) context.getApplicationContext();
        return (app.proxy == null) ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    // 读取文件
    public Serializable readObject(String fileName, long... cacheTime) {
        // Returns null when the file is missing or older than cacheTime[0] milliseconds; no
        // cacheTime means no age limit.
        if (!isExistDataCache(fileName, cacheTime)) {
            return null;
        }
        // Readers of the user file share the read lock, so they block only while saveObject holds
        // the write lock.
        if ("eyu.user".equals(fileName)) {
            rwl.readLock().lock();
        }
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        Object result = null;
        try {
            fileInputStream = openFileInput(fileName);
            objectInputStream = new ObjectInputStream(fileInputStream);

            Serializable serializable = (Serializable) objectInputStream
                    .readObject();
            result = serializable;
        } catch (FileNotFoundException notFound) {

        } catch (Exception e) {

            e.printStackTrace();
            // 类版本不兼容时删除旧缓存
            if (e instanceof InvalidClassException) {

                File file = getFileStreamPath(fileName);
                file.delete();

            }
        } finally {
            // If opening failed the streams are still null; the NullPointerException from close is
            // caught and ignored.
            try {
                objectInputStream.close();
            } catch (Exception ignored) {

            }
            try {
                fileInputStream.close();
            } catch (Exception ignored) {

            }
            // Unlocks under the same file-name condition as the lock, keeping lock and unlock
            // paired.
            if ("eyu.user".equals(fileName)) {
                rwl.readLock().unlock();
            }

        }
        return (Serializable) result;
    }

    public static final int LENGTH = 5;
    private final ReadWriteLock rwl = new ReentrantReadWriteLock();
    JyUser jyUser;
    public static long stayTime;

    /**
     * Reads from disk only while the cached user is null, so a missing file is tried again on
     * every call.
     */
    public JyUser getJyUser() {
        if (jyUser == null) {
            jyUser = (JyUser) readObject("eyu.user");
        }
        return jyUser;
    }

    // 写入文件
    public boolean saveObject(Serializable serializable, String fileName) {
        // The in-memory user is replaced before writing, so getJyUser returns it even if the file
        // write fails.
        if (serializable instanceof JyUser) {
            jyUser = (JyUser) serializable;
        }
        if ("eyu.user".equals(fileName)) {
            rwl.writeLock().lock();
        }
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name with the new contents.
            fileOutputStream = openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(
                    fileOutputStream);
            objectOutputStream.writeObject(serializable);
            objectOutputStream.flush();
            // The finally block runs before true reaches the caller, so the streams are closed and
            // the lock released first.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                objectOutputStream.close();
            } catch (Exception ignored) {

            }
            try {
                fileOutputStream.close();
            } catch (Exception ignored) {

            }

            if ("eyu.user".equals(fileName)) {
                rwl.writeLock().unlock();
            }

        }
    }

    // 判断缓存是否存在
    public boolean isExistDataCache(String cachefile, long... cacheTime) {
        File data = getFileStreamPath(cachefile);
        // Only the first cacheTime value is used. For example, with 60000 a file modified 30 s ago
        // is valid and one modified 90 s ago is not.
        boolean noTimeLimit = (cacheTime == null || cacheTime.length == 0);
        return data.exists()
                && (noTimeLimit || isEffictiveData(data.lastModified(), cacheTime[0]));
    }

    // 删除缓存
    public synchronized boolean delCache(String cachefile) {
        // Synchronized on this instance but not on rwl, so it can remove "eyu.user" while a read
        // or write holds that lock.
        File data = getFileStreamPath(cachefile);
        return data.exists() && data.delete();
    }

    private boolean isEffictiveData(long modData, long effectiveTime) {
        long time = System.currentTimeMillis() - modData;
        // The bound is inclusive: data exactly effectiveTime ms old still counts as valid.
        if (time <= effectiveTime) {
            return true;
        }
        return false;
    }
}
