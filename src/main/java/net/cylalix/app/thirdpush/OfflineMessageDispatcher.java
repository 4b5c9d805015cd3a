/*
 * Sets the launcher icon's unread badge by broadcasting the badge-count intent, which names this
 * app's launch activity. Nothing is sent when the package has no launch activity.
 */
package net.cylalix.app.thirdpush;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 离线消息：更新桌面图标角标
 */
public class OfflineMessageDispatcher {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * 通过桌面角标广播设置未读数，0为清除
     */
    public static void updateBadge(Context context, int number) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A missing launch intent and one without a component both end the call, because the
        // broadcast needs the package and class name.
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are clamped to zero; for example, -3 is sent as 0.
        intent.putExtra("badge_count", Math.max(number, 0));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
