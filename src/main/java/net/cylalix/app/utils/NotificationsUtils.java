/*
 * Opens the system settings screen for this app's notifications, choosing the screen by platform
 * version.
 */
package net.cylalix.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 通知设置
 */
public class NotificationsUtils {

    /**
     * 打开本应用的通知设置页，channelId 不为空时打开该通知渠道的设置页
     */
    public static void goToNotificationSettings(String channelId, Context context) {
        Intent intent;
        // On Android 8.0 and newer, a null channelId opens the app-wide page; any other value
        // opens that channel's page. The channel extra is added even when it is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(channelId == null ? Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    : Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        } else {
            // Older versions have no notification settings actions, so the app details page is
            // opened through a package: URI.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK lets the call work from a non-Activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
