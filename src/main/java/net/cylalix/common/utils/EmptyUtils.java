/*
 * Emptiness checks forward to net.cylalix.app.utils.EmptyUtils. getNotNullStr turns null into an
 * empty string and anything else into its toString.
 */
package net.cylalix.common.utils;

/**
 * 判空工具
 */
public class EmptyUtils {

    public static boolean isEmpty(Object obj) {
        return net.cylalix.app.utils.EmptyUtils.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static String getNotNullStr(CharSequence str) {
        return str == null ? "" : str.toString();
    }
}
