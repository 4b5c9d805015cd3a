package net.cylalix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.cylalix.app.EyuApplication;

/**
 * SharedPreferences工具
 */
public class SPUtils {

    private static SPUtils instance;

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils(EyuApplication.I);
        }
        return instance;
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }
}
