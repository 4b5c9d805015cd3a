/*
 * Starts the Sensors Analytics SDK once per process with the server address from resources. It
 * turns on automatic tracking of app start, app end, screen views and clicks, and enables the
 * JavaScript bridge.
 */
package net.cylalix.app.utils;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import net.cylalix.app.eyu.R;

/**
 * 神策数据统计，同意隐私政策后才启动
 */
public class AnalyticsManager {

    private static boolean started;

    public static synchronized void init(Context context) {
        if (started) {
            return;
        }
        // The flag is set before the SDK call, so a start that fails is not retried on later
        // calls.
        started = true;
        Context app = context.getApplicationContext();
        SAConfigOptions options = new SAConfigOptions(app.getString(R.string.sa_server_url));
        options.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START
                | SensorsAnalyticsAutoTrackEventType.APP_END
                | SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN
                | SensorsAnalyticsAutoTrackEventType.APP_CLICK)
                .enableJavaScriptBridge(true);
        SensorsDataAPI.startWithConfigOptions(app, options);
    }
}
