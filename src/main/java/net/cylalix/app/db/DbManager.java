/*
 * Caches one greenDAO DaoSession over "eyu.db" and replaces it when a different application
 * context asks, so a rebuilt application gets a fresh database connection.
 */
package net.cylalix.app.db;

import android.content.Context;

import net.cylalix.app.db.greendao.DaoMaster;
import net.cylalix.app.db.greendao.DaoSession;

/**
 * 应用数据库，每个Application一个DaoSession
 */
public class DbManager {

    private static final String DB_NAME = "eyu.db";

    private static Context appContext;
    private static DaoSession daoSession;

    public static synchronized DaoSession getDaoSession(Context context) {
        // Comparing application contexts rather than the caller's context lets all activities
        // share one session.
        Context app = context.getApplicationContext();
        if (daoSession == null || appContext != app) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
            appContext = app;
        }
        return daoSession;
    }
}
