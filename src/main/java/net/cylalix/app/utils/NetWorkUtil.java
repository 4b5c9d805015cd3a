/*
 * Reports whether the device has a connected active network and, if so, whether it is mobile or
 * some other kind. Both public methods go through activeNetwork, which reads the
 * ConnectivityManager from the application context.
 */
package net.cylalix.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtil {

    /** 无网络 */
    public static final int TYPE_NONE = -1;
    /** 移动网络 */
    public static final int TYPE_MOBILE = 0;
    /** WIFI */
    public static final int TYPE_WIFI = 1;

    public static boolean isAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return -1 无网络，0 移动网络，1 WIFI或其他网络
     */
    public static int networkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is active but not connected counts as none, the same as having no network
        // at all.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any non-mobile type, such as Ethernet or Bluetooth, is reported as TYPE_WIFI.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service reads as no network instead of throwing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
