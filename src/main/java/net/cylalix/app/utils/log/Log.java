/*
 * Thin wrappers over android.util.Log at the debug, info and error levels. The one-argument forms
 * use the shared TAG. Each message goes through String.valueOf, so a null message logs as "null"
 * instead of throwing. The Throwable forms log an empty message together with the stack trace.
 */
package net.cylalix.app.utils.log;

/**
 * 日志输出，统一使用TAG
 */
public class Log {

    /**
     * TAG is public and not final; a change here affects every later call from anywhere.
     */
    public static String TAG = "eyu";

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, Throwable tr) {
        android.util.Log.d(tag, "", tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        android.util.Log.e(tag, "", tr);
    }
}
