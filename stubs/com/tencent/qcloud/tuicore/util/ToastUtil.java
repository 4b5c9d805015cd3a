package com.tencent.qcloud.tuicore.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.tuicore.TUILogin;

/**
 * Stand-in for TUIKit's ToastUtil: a long toast, shown on the main thread.
 */
public class ToastUtil {

    public static void toastLongMessage(final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TUILogin.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
