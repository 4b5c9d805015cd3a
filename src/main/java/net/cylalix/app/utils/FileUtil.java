package net.cylalix.app.utils;

/**
 * 音频缓存目录等，与net.cylalix.app.upload.FileUtil同一套目录
 */
public class FileUtil {

    public static String getAudioCacheFilePath() {
        return net.cylalix.app.upload.FileUtil.getAudioCacheFilePath();
    }

    public static boolean checkFileExist(String path) {
        return net.cylalix.app.upload.FileUtil.checkFileExist(path);
    }
}
