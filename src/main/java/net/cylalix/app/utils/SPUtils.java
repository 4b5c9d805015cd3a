/*
 * A singleton wrapper over the private SharedPreferences file "spUtils", bound to the
 * EyuApplication.I instance current at the time. getInstance rebuilds the wrapper whenever that
 * application object differs from the one it was created with.
 */
package net.cylalix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.cylalix.app.EyuApplication;

/**
 * SharedPreferences（文件spUtils）
 */
public class SPUtils {

    private static SPUtils instance;

    private final Context application;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        application = context;
        sp = context.getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance() {
        // 按当前Application取，应用重建后不沿用旧的配置对象
        if (instance == null || instance.application != EyuApplication.I) {
            instance = new SPUtils(EyuApplication.I);
        }
        return instance;
    }

    public void put(String key, long value) {
        // apply updates memory at once and writes to disk in the background, so a later read in
        // this process sees the value immediately.
        sp.edit().putLong(key, value).apply();
    }

    /**
     * 没有保存过时为""
     */
    public String getString(String key) {
        // Reading a key that put(long) stored throws ClassCastException, because SharedPreferences
        // does not convert types.
        return sp.getString(key, "");
    }
}
