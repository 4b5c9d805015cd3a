/*
 * Provides path-string helpers plus thin wrappers around File, MD5 and upload.FileUtil. The string
 * helpers split on the platform separator and return empty or zero for null or empty input instead
 * of throwing.
 */
package net.cylalix.app.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.upload.FileUtil;

/**
 * 文件名、扩展名、长度、MD5
 * 文件大小、拍照用的临时文件
 */
public class FileUtils {

    /**
     * 扩展名（不带点），没有时为""
     */
    public static String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int dot = filePath.lastIndexOf('.');
        int separator = filePath.lastIndexOf(File.separatorChar);
        // A dot in a folder name does not count. For "/a.b/c", the separator at index 4 comes
        // after the dot at 2, so the result is empty, while "/x/y.txt" gives "txt".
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
        // With no separator, lastIndexOf gives -1, so the whole string is returned.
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
        // Directories also give 0, because only regular files count.
        return file.isFile() ? file.length() : 0;
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static String getFileExtension(File file) {
        return file == null ? "" : getFileExtension(file.getPath());
    }

    public static long getFileLength(String filePath) {
        return getLength(filePath);
    }

    public static boolean isFileExists(String filePath) {
        return !TextUtils.isEmpty(filePath) && isFileExists(new File(filePath));
    }

    public static String getFileMD5ToString(File file) {
        // A null file gives null here rather than an empty result.
        return file == null ? null : MD5.getFileMD5String(file);
    }

    public static String formatFileSize(long size) {
        return FileUtil.formatFileSize(size);
    }

    /**
     * 在应用的拍照目录下新建一个空的jpg文件，供相机写入
     */
    public static File createTmpFile(Context context) throws IOException {
        File home = EyuApplication.homeFile != null ? EyuApplication.homeFile : context.getFilesDir();
        File dir = new File(home, "camera");
        // Checking exists first means an existing folder is not mistaken for a failed mkdirs.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
        // createTempFile adds a random part between the name and ".jpg", so two calls in the same
        // millisecond still get distinct files, and the file already exists, empty, on return.
        return File.createTempFile(name, ".jpg", dir);
    }
}
