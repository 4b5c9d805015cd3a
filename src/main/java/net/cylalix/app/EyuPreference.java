/*
 * Singleton wrapper around the private "eyu_preference" SharedPreferences file, obtained through
 * I(). The typed put methods write through apply(), and the get methods return the supplied
 * default when a key is missing.
 */
package net.cylalix.app;

import android.content.Context;
import android.content.SharedPreferences;

import net.cylalix.app.bean.JyUser;

/**
 * 应用配置，保存在SharedPreferences中
 */
public class EyuPreference {

    private static EyuPreference instance;

    private final Context application;
    private final SharedPreferences sp;

    private EyuPreference(Context context) {
        application = context;
        // MODE_PRIVATE limits the file to this app.
        sp = context.getSharedPreferences("eyu_preference", Context.MODE_PRIVATE);
    }

    public static synchronized EyuPreference I() {
        // 按当前Application取，应用重建后不沿用旧的配置对象
        if (instance == null || instance.application != EyuApplication.I) {
            instance = new EyuPreference(EyuApplication.I);
        }
        return instance;
    }

    /**
     * 当前登录用户的personId，未登录时为null
     */
    public String getPersonId() {
        // The personId comes from the logged-in JyUser held by the application, not from the
        // preference file.
        JyUser user = EyuApplication.I.getJyUser();
        return user == null ? null : user.getPersonid();
    }

    public void putString(String key, String value) {
        // apply() queues the disk write and returns at once; the new value is visible to the get
        // methods immediately.
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
