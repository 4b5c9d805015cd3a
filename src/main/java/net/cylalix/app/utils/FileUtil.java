/*
 * Combines thin forwards to net.cylalix.app.upload.FileUtil with local helpers for the installer
 * directory and cache paths, and a scan that turns the app's recorded mp3 files into Audio items.
 * Each new item is stored in the caller's map and added to FolderListContent folders. BASEPATH is
 * fixed once, when the class loads.
 */
package net.cylalix.app.utils;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.imageselect.Audio;
import net.cylalix.app.imageselect.FolderItem;
import net.cylalix.app.imageselect.FolderListContent;

/**
 * 音频缓存目录等，与net.cylalix.app.upload.FileUtil同一套目录
 * 图片保存目录（与FilePagerAdapter相同的diandi目录）和资源目录
 * 安装包目录、录音文件扫描
 * 缓存文件
 */
public class FileUtil {

    /**
     * This field is public and non-final, so any code can replace it. With
     * notExternalStorageLegacy it sits under homeFile; otherwise it sits under the shared external
     * storage root.
     */
    public static String BASEPATH = new File(EyuApplication.notExternalStorageLegacy
            ? EyuApplication.homeFile : Environment.getExternalStorageDirectory(), "diandi").getAbsolutePath();

    public static String getAudioCacheFilePath() {
        return net.cylalix.app.upload.FileUtil.getAudioCacheFilePath();
    }

    public static boolean checkFileExist(String path) {
        return net.cylalix.app.upload.FileUtil.checkFileExist(path);
    }

    public static String getResourcesFilePath() {
        return net.cylalix.app.upload.FileUtil.getResourcesFilePath();
    }

    /**
     * 下载安装包的目录，以分隔符结尾
     */
    public static String getApkFilePath() {
        // Falls back to the app's internal files directory when homeFile is null.
        File home = EyuApplication.homeFile != null ? EyuApplication.homeFile : EyuApplication.I.getFilesDir();
        File dir = new File(home, "apk");
        // The mkdirs result is not checked, and the path is returned either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 把本应用录音目录下的mp3加入map（按路径去重）、"全部"文件夹（可为null）和录音目录自己的文件夹
     */
    public static void addRecorderAudios(Activity activity, Map<String, Audio> map, FolderItem allFolder) {
        File dir = new File(net.cylalix.app.upload.FileUtil.getAudioFilePath());
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Skips subfolders, names that do not end in mp3 in any letter case, and paths the map
            // already holds, so repeated calls add nothing twice.
            if (!file.isFile() || !file.getName().toLowerCase(Locale.ROOT).endsWith(".mp3")
                    || map.containsKey(file.getAbsolutePath())) {
                continue;
            }
            Audio audio = new Audio();
            audio.setName(file.getName());
            audio.setPath(file.getAbsolutePath());
            audio.setSize(file.length());
            // Creation time is taken from lastModified and cut to whole seconds.
            audio.setCreateTime(file.lastModified() / 1000);
            audio.setTime(readDuration(file));
            map.put(audio.getPath(), audio);
            if (allFolder != null) {
                allFolder.addAudioItem(audio);
            }
            // The recorder folder is looked up by path for each file and created on first need, so
            // no folder is added when no new mp3 is found.
            FolderItem folder = FolderListContent.getItem(dir.getAbsolutePath());
            if (folder == null) {
                folder = new FolderItem(dir.getName(), dir.getAbsolutePath(), "", true);
                FolderListContent.addItem(folder);
            }
            folder.addAudioItem(audio);
        }
    }

    /**
     * 按创建时间排序，新的在前
     */
    public static void sortByCreatTime(List<Audio> list) {
        Collections.sort(list, (a, b) -> Long.compare(b.getCreateTime(), a.getCreateTime()));
    }

    /**
     * Reads the duration in milliseconds from the file's metadata. A missing value, an unreadable
     * file or a non-numeric value gives 0.
     */
    private static int readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // 释放失败不影响结果
            }
        }
    }

    /**
     * 应用缓存目录下名为fileName的文件路径
     */
    public static String getCacheFilePath(String fileName) {
        File cache = EyuApplication.I.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache directory is used in that case.
        if (cache == null) {
            cache = EyuApplication.I.getCacheDir();
        }
        if (!cache.exists()) {
            cache.mkdirs();
        }
        // Only the directory is made sure of; the file itself is not created.
        return new File(cache, fileName).getAbsolutePath();
    }
}
