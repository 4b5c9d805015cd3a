/*
 * Scales dp by screen density and rounds to the nearest pixel: 10 dp at density 2.75 gives 28.
 */
package net.cylalix.app.utils;

import android.content.Context;

/**
 * dp转px
 */
public class DensityUtil {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
