/*
 * Formats the current time in the default locale with three fixed patterns, for building
 * date-stamped names such as the day folder of uploaded objects.
 */
package net.cylalix.app.upload;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前日期字符串（用于文件名、对象名）
 */
public class DateUtil {

    /**
     * 今天，如"20240305"
     */
    public static String getCurTodayString() {
        return format("yyyyMMdd");
    }

    /**
     * 当前时间，如"20240305_143001"
     */
    public static String getCurDateTimeString() {
        return format("yyyyMMdd_HHmmss");
    }

    /**
     * 当前时间，如"20240305143001"
     */
    public static String getCurDateTimeDigits() {
        return format("yyyyMMddHHmmss");
    }

    /**
     * Builds a new SimpleDateFormat on each call, because instances of that class are not safe to
     * share between threads.
     */
    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
