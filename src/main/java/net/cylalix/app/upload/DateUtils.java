/*
 * Turns a video duration in milliseconds into display text by passing it to NiceUtil.formatTime.
 */
package net.cylalix.app.upload;

import net.cylalix.app.nicevideoplayer.NiceUtil;

/**
 * 视频时长的显示
 */
public class DateUtils {

    /**
     * 时长（毫秒）显示为"mm:ss"
     */
    public static String timeParse(long duration) {
        return NiceUtil.formatTime(duration);
    }
}
