package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.qcloud.tuicore.TUILogin;

/**
 * Stand-in for TUIKit's PermissionUtils: opens the system's settings page of this app.
 */
public class PermissionUtils {

    public static void launchAppDetailsSettings() {
        Context context = TUILogin.getAppContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
