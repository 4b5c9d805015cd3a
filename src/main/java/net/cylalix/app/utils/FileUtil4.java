package net.cylalix.app.utils;

import java.io.File;

import net.cylalix.app.EyuApplication;

/**
 * 缓存文件
 */
public class FileUtil4 {

    /**
     * 应用缓存目录下名为fileName的文件路径
     */
    public static String getCacheFilePath(String fileName) {
        File cache = EyuApplication.I.getExternalCacheDir();
        if (cache == null) {
            cache = EyuApplication.I.getCacheDir();
        }
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return new File(cache, fileName).getAbsolutePath();
    }
}
