/*
 * Shares one timestamp across all callers.
 */
package net.cylalix.app.utils;

/**
 * 防止连续点击
 */
public class ButtonClickutil {

    private static long lastClickTime;

    /**
     * 距上次点击不到1秒时为true
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // A rejected click leaves the timestamp alone, so the one-second window counts from the
        // last accepted click.
        if (now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
