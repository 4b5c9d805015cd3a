/*
 * Uses the system density, so no Context is needed. Adding 0.5 before truncating rounds the
 * result: 3dp at 1.5 gives 5.
 */
package net.cylalix.common.utils;

import android.content.res.Resources;

/**
 * dp转px（按系统的屏幕密度）
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
