/*
 * Formats an epoch-millisecond timestamp with the caller's DateFormat, whose pattern and time zone
 * decide the output.
 */
package net.cylalix.app.utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class TimeUtils {

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }
}
