/*
 * Runs a Runnable on the main thread. When the caller is already on that thread, it runs inline
 * before returning; otherwise it is posted through one shared main-looper Handler and runs after
 * the caller returns.
 */
package net.cylalix.app.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具
 */
public class Utils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 在主线程执行：已在主线程时立即执行，否则投递到主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
