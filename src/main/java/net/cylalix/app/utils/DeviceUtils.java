/*
 * Runs two independent heuristic checks. One looks for an su binary in a fixed list of
 * directories, and the other matches build properties against strings typical of emulator images.
 */
package net.cylalix.app.utils;

import android.os.Build;

import java.io.File;

/**
 * 设备安全检测
 */
public class DeviceUtils {

    private static final String[] SU_PATHS = {"/system/bin/", "/system/xbin/", "/sbin/",
            "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/",
            "/data/local/", "/su/bin/"};

    /**
     * 设备是否已root：系统目录中存在su
     */
    public static boolean isDeviceRooted() {
        for (String path : SU_PATHS) {
            // Each SU_PATHS entry ends in a slash, so appending "su" forms the full file path; the
            // first file found returns true.
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否运行在模拟器上
     */
    public static boolean isEmulator() {
        // A match on any one of these Build fields is enough. Only the vbox check lowercases its
        // field first, so the other checks are case-sensitive.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
