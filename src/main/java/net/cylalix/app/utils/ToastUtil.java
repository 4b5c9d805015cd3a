package net.cylalix.app.utils;

import android.content.Context;
import android.widget.Toast;

import net.cylalix.app.EyuApplication;

/**
 * Toast提示
 */
public class ToastUtil {

    public static void showToast(String msg) {
        showToast(EyuApplication.I, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
