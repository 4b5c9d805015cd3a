/*
 * Turns durations into display text: milliseconds go through NiceUtil.formatTime, and second
 * counts become whole minutes plus leftover seconds.
 */
package net.cylalix.app.upload;

import net.cylalix.app.nicevideoplayer.NiceUtil;

/**
 * 时长文字
 */
public class TimeUtil {

    /**
     * 最长时长（毫秒）显示为"mm:ss"
     */
    public static String getMaxDuration(int duration) {
        return NiceUtil.formatTime(duration);
    }

    /**
     * 时长限制（秒）显示为"30秒"、"2分钟"、"1分30秒"
     */
    public static String getVideoLimitStr(long seconds) {
        // Example: 90 splits into 1 and 30, while 120 leaves rest 0.
        long minutes = seconds / 60;
        long rest = seconds % 60;
        if (minutes == 0) {
            return seconds + "秒";
        }
        if (rest == 0) {
            return minutes + "分钟";
        }
        return minutes + "分" + rest + "秒";
    }
}
