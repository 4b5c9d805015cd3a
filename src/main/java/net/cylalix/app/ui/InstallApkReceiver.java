/*
 * Handles notification broadcasts. A click action installs a downloaded upgrade APK, and a cancel
 * action does nothing. The APK path comes from a static config field, falling back to a saved
 * preference, and the install runs only if that file exists and a live top activity is available.
 * When the app is not in the foreground, it saves a needInstall preference flag and brings its
 * task forward before starting the install.
 */
package net.cylalix.app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.util.List;

import net.cylalix.app.EyuPreference;
import net.cylalix.app.utils.ActivityUtils;
import net.cylalix.app.utils.AppConfigs;
import net.cylalix.app.utils.BaseAppLifeCycle;
import net.cylalix.app.utils.MiscUtils;

public class InstallApkReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    // The analytics hook runs for every broadcast before the action is checked.
    PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
      if (intent.getAction().equals("notification_cancelled")) {
          //取消通知
      } else if (intent.getAction().equals("notification_clicked")) {
          installAPK(context);
      }
  }
    private void installAPK(Context context) {
        if (TextUtils.isEmpty(AppConfigs.upGradeApkPath)) {
            // An empty static path is filled from the value saved under upgrade_apk_path. Static
            // fields start out empty again in a new process.
            AppConfigs.upGradeApkPath = EyuPreference.I().getString("upgrade_apk_path", "");
        }
        if (TextUtils.isEmpty(AppConfigs.upGradeApkPath) || !new File(AppConfigs.upGradeApkPath).exists()) {
            // With no file to install and no activity alive, every notification this app has
            // posted is cancelled before returning.
            if (BaseAppLifeCycle.getTopActivity() == null)
            {
                NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if ((null != mNM))
                {
                    mNM.cancelAll();
                }
            }
            return;
        }
        Activity topActivity = BaseAppLifeCycle.getTopActivity();
        // The install uses this activity as its context, so a missing, finishing or destroyed one
        // ends the flow.
        if (topActivity == null || topActivity.isFinishing() || topActivity.isDestroyed()){
            //topActivity已销毁
            return;
        }
        installWhenExist(topActivity);
    }

    private void installWhenExist(Activity activity) {
        if (!isRunningForeground(activity)) {
            // Records the pending install in preferences, then moves the app's task forward before
            // starting the installer.
            EyuPreference.I().putBoolean("needInstall", true);
            switchToFront(activity);
            MiscUtils.installApk(activity, AppConfigs.upGradeApkPath);
        } else {
            MiscUtils.installApk(activity, AppConfigs.upGradeApkPath);
        }
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // A match needs both foreground importance and this app's process name, so a foreground
        // process of another app does not count.
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void switchToFront(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<Activity> activityList =  ActivityUtils.getActivityList();
        // Only the first activity of this package is used. Its task is moved to the front with no
        // extra flags.
        for (Activity activity : activityList) {
            if (activity.getComponentName().getPackageName().equals(context.getPackageName())) {
                activityManager.moveTaskToFront(activity.getTaskId(), 0);
                break;
            }
        }
    }

}
