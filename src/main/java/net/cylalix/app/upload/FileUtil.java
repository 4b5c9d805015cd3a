/*
 * Resolves the app's working folders, creating them on demand, and offers small helpers for file
 * names, sizes, MD5 and handing a file to another app. The persistent folders sit under home(),
 * which uses EyuApplication.homeFile when it is set and the internal files directory otherwise.
 * Each path call therefore depends on that shared static at the moment of the call. openFile
 * relies on getExtensionName to pick a MIME type.
 */
package net.cylalix.app.upload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.EyuPreference;
import net.cylalix.app.utils.MD5;
import net.cylalix.app.utils.ToastUtil;

/**
 * 文件工具：应用目录（在应用的外部文件目录下）、扩展名、大小、MD5、用其他应用打开
 */
public class FileUtil {

    /**
     * 下载的资源文件目录
     */
    public static String getResourcesFilePath() {
        return dir(home(), "resources");
    }

    /**
     * 录音文件目录
     */
    public static String getAudioFilePath() {
        return dir(home(), "audio");
    }

    /**
     * 在线播放时缓存的音频目录
     */
    public static String getAudioCacheFilePath() {
        // getExternalCacheDir returns null when shared storage isn't available, so the internal
        // cache is used instead.
        File cache = EyuApplication.I.getExternalCacheDir();
        return dir(cache != null ? cache : EyuApplication.I.getCacheDir(), "audio");
    }

    /**
     * Returns false for null or empty paths instead of building a File from them.
     */
    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 扩展名（不带点），没有扩展名时为""
     */
    public static String getExtensionName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // A dot counts only if it comes after the last '/'. So "dir.v2/readme" gives "",
        // "photo.JPG" gives "JPG" and "name." gives "".
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    /**
     * 文档类（office、pdf、txt）
     */
    public static boolean isDoc(String ext) {
        if (ext == null) {
            return false;
        }
        // Matches case-insensitively with the root locale, so "PDF" counts and the result doesn't
        // depend on the device language.
        switch (ext.toLowerCase(Locale.ROOT)) {
            case "doc":
            case "docx":
            case "ppt":
            case "pptx":
            case "xls":
            case "xlsx":
            case "pdf":
            case "txt":
                return true;
            default:
                return false;
        }
    }

    /**
     * 文件大小，如"0B"、"512.00B"、"1.50KB"、"2.00MB"
     */
    public static String formatFileSize(long size) {
        // Zero and negative sizes both give "0B".
        if (size <= 0) {
            return "0B";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        // The thresholds are powers of 1024, shown with two decimals. 1023 gives "1023.00B", 1536
        // gives "1.50KB" and 3145728 gives "3.00MB"; anything from 1 GiB up is shown in GB.
        if (size < 1024) {
            return df.format(size) + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    public static String getFileMD5(File file) {
        return MD5.getFileMD5String(file);
    }

    /**
     * 保存为JPEG（在拍照目录下），返回文件路径，失败时为null
     */
    public static String saveBitmap(Bitmap bitmap) {
        // The millisecond timestamp keeps names distinct for saves made in separate milliseconds.
        // The file goes into the camera folder, which dir() creates if it is missing.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date()) + ".jpg";
        File file = new File(dir(home(), "camera"), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            // Any write failure yields null rather than a path, so callers must check the result.
            return null;
        }
    }

    /**
     * 用其他应用打开文件（按扩展名给出类型），没有能打开的应用时提示
     */
    public static void openFile(Context context, File file) {
        // The authority is the stored APPLICATION_ID, or the package name when none is stored,
        // plus ".fileprovider". getUriForFile throws unless this authority and the file's folder
        // match a FileProvider the app declares.
        String authority = EyuPreference.I().getString("APPLICATION_ID", context.getPackageName()) + ".fileprovider";
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtensionName(file.getName()).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        // Lets the receiving app read the content URI, which it otherwise could not open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application, requires
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(context, "没有可以打开此文件的应用");
        }
    }

    /**
     * EyuApplication.homeFile is read on every call, so changing it moves all later paths.
     */
    private static File home() {
        return EyuApplication.homeFile != null ? EyuApplication.homeFile : EyuApplication.I.getFilesDir();
    }

    /**
     * Creates the folder and any missing parents, then returns its absolute path.
     */
    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
