/*
 * Four static flag methods return fixed constants that never vary at runtime; only isJigou returns
 * true.
 */
package net.cylalix.common.utils;

public class AppUtil {
    public static boolean isGuanli() {
        return false;
    }

    public static boolean isTest() {
        return false;
    }

    public static boolean isJigou() {
        return true;
    }

    public static boolean isJiazhang() {
        return false;
    }
}
