package com.cjt2325.cameralibrary.util;

import android.content.Context;

/**
 * Stands for the screen helper of the CJT2325 camera library (not served): dp to pixels.
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
