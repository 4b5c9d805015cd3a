/*
 * Shows short or long toasts from any thread, always through the application context. A call on
 * the main thread shows at once; any other call is posted to the main looper and shows later.
 */
package net.cylalix.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.cylalix.app.EyuApplication;

/**
 * Toast提示，在主线程显示
 */
public class ToastUtil {

    public static void showToast(String msg) {
        // Depends on EyuApplication.I having been set.
        showToast(EyuApplication.I, msg);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, duration).show();
        } else {
            // A new main-looper Handler is created for each off-thread call.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, msg, duration).show());
        }
    }
}
