package net.cylalix.app.utils;

import android.os.Environment;

import java.io.File;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.upload.FileUtil;

/**
 * 图片保存目录（与FilePagerAdapter相同的diandi目录）和资源目录
 */
public class FileUtil2 {

    public static String BASEPATH = new File(EyuApplication.notExternalStorageLegacy
            ? EyuApplication.homeFile : Environment.getExternalStorageDirectory(), "diandi").getAbsolutePath();

    public static String getResourcesFilePath() {
        return FileUtil.getResourcesFilePath();
    }
}
