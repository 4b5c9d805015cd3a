/*
 * Small string helpers: the last segment of a path, and a millisecond duration formatted by
 * NiceUtil.
 */
package net.cylalix.app.utils;

import android.text.TextUtils;

import java.io.File;

import net.cylalix.app.nicevideoplayer.NiceUtil;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 路径的最后一段，如"/a/b/c"为"c"
     */
    public static String getLastPathSegment(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Only one trailing separator is dropped: "/a/b/" gives "b", but "/a/b//" gives "". A path
        // with no separator comes back whole, since lastIndexOf returns -1 and substring starts at
        // 0.
        String trimmed = path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * 时长（毫秒）显示为"mm:ss"
     */
    public static String getDataTime(long duration) {
        return NiceUtil.formatTime(duration);
    }
}
