/*
 * Provides a screen width lookup and playback time formatting for the player.
 */
package net.cylalix.app.nicevideoplayer;

import android.content.Context;

import java.util.Locale;

/**
 * 播放器工具
 */
public class NiceUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 毫秒转为"mm:ss"，满一小时为"HH:mm:ss"
     */
    public static String formatTime(long milliseconds) {
        // Zero, negative and day-long values all show 00:00. Example: 3,725,000 ms is 3725 s,
        // which is 1 h 2 min 5 s, giving "01:02:05"; 65,000 ms gives "01:05".
        if (milliseconds <= 0 || milliseconds >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        long totalSeconds = milliseconds / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
