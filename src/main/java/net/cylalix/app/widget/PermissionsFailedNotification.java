/*
 * Shows a two-button dialog titled with the given text. The right button closes it and opens
 * notification settings through NotificationsUtils. The left button only closes it. Both clicks
 * are reported to analytics.
 */
package net.cylalix.app.widget;

import android.content.Context;
import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.NotificationsUtils;

public class PermissionsFailedNotification {
    public static void showNotificationTipDialog(final Context mContext, String sContent){

        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mContext);
        dialogBuilder.withTitle(sContent)
                .withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText("取消")
                .withButtonRightText("去设置")
                .withButtonRightTextColor(R.color.green_45c018)
                .setButtonRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing before the jump to settings means the dialog is already
                        // closed when the settings screen opens.
                        dialogBuilder.dismiss();
                        // Only the context is supplied; the first argument is passed as null.
                        NotificationsUtils.goToNotificationSettings(null,mContext);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                 })
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }})
                .show();
    }
}
