/*
 * Keeps a table that maps download URLs to local file paths, keyed by the MD5 string of the URL.
 * insertInfo looks up any existing row through getFromCache and reuses its id so that save
 * overwrites that row, and queryPathByUrl reads the path back by the same key.
 */
package net.cylalix.app.db;

import android.text.TextUtils;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.db.greendao.DownloadInfoDao;
import net.cylalix.app.utils.MD5;

public class DownloadInfoDbHelper {
    public static void insertInfo(String url, String localPath) {
        // An empty URL stores nothing, and queryPathByUrl returns null for it.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadInfo downloadInfo = new DownloadInfo();
        DownloadInfo info = getFromCache(url);
        if (info != null) {
            // Carrying the old id over makes save update the existing row instead of adding a
            // second row for the same URL.
            downloadInfo.setId(info.getId());
        }
        downloadInfo.setUrl(url);
        downloadInfo.setKey(MD5.getMD5String(url));
        downloadInfo.setLocalPath(localPath);
        DbManager.getDaoSession(EyuApplication.I.getApplicationContext()).getDownloadInfoDao().save(downloadInfo);
    }

    public static String queryPathByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        DownloadInfoDao dao = DbManager.getDaoSession(EyuApplication.I.getApplicationContext()).
                getDownloadInfoDao();
        DownloadInfo info = dao.queryBuilder().where(DownloadInfoDao.Properties.Key.eq(MD5.getMD5String(url))).unique();
        return info != null ? info.getLocalPath() : null;
    }

    public static DownloadInfo getFromCache(String url) {
        return DbManager.getDaoSession(EyuApplication.I.getApplicationContext()).getDownloadInfoDao().queryBuilder().where(DownloadInfoDao.Properties.Key.eq(MD5.getMD5String(url))).orderDesc(DownloadInfoDao.Properties.Key).build().unique();
    }
}
