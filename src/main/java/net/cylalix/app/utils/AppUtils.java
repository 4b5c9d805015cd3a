/*
 * Reads the running processes from ActivityManager and reports whether this app's package-named
 * process is in the foreground.
 */
package net.cylalix.app.utils;

import android.app.ActivityManager;
import android.content.Context;

import net.cylalix.app.EyuApplication;

import java.util.List;

/**
 * 应用状态
 */
public class AppUtils {

    /**
     * 应用是否在前台
     */
    public static boolean isAppForeground() {
        ActivityManager am = (ActivityManager) EyuApplication.I.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(EyuApplication.I.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
