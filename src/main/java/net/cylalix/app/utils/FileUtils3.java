package net.cylalix.app.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件名、扩展名、长度、MD5（与FileUtils2同一套规则）
 */
public class FileUtils3 {

    public static String getFileExtension(File file) {
        return file == null ? "" : FileUtils2.getFileExtension(file.getPath());
    }

    public static String getFileExtension(String filePath) {
        return FileUtils2.getFileExtension(filePath);
    }

    public static String getFileName(String filePath) {
        return FileUtils2.getFileName(filePath);
    }

    public static long getFileLength(String filePath) {
        return FileUtils2.getLength(filePath);
    }

    public static boolean isFileExists(String filePath) {
        return !TextUtils.isEmpty(filePath) && FileUtils2.isFileExists(new File(filePath));
    }

    public static String getFileMD5ToString(File file) {
        return file == null ? null : MD5.getFileMD5String(file);
    }
}
