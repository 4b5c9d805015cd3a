package net.cylalix.app.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件名、扩展名、长度
 */
public class FileUtils2 {

    /**
     * 扩展名（不带点），没有时为""
     */
    public static String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int dot = filePath.lastIndexOf('.');
        int separator = filePath.lastIndexOf(File.separatorChar);
        if (dot == -1 || separator >= dot) {
            return "";
        }
        return filePath.substring(dot + 1);
    }

    /**
     * 最后一个分隔符后的文件名（带扩展名）
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        return filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * 文件长度，文件不存在时为0
     */
    public static long getLength(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        File file = new File(filePath);
        return file.isFile() ? file.length() : 0;
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }
}
