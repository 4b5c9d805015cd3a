package com.cjt2325.cameralibrary.util;

import android.os.Build;

/**
 * Stands for the device checks of the CJT2325 camera library (not served): whether the device is
 * a Rockchip RK3368 board.
 */
public class DeviceUtil {

    public static boolean isRockchip3368() {
        return "rk3368".equalsIgnoreCase(Build.HARDWARE) || "rk3368".equalsIgnoreCase(Build.BOARD);
    }
}
