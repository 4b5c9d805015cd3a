package net.cylalix.app.utils;

/**
 * 防止连续点击
 */
public class ButtonClickutil {

    private static long lastClickTime2;

    /**
     * 距上次点击不到1秒时为true
     */
    public static synchronized boolean isFastDoubleClick2() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime2 < 1000) {
            return true;
        }
        lastClickTime2 = now;
        return false;
    }
}
