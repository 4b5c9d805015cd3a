package net.cylalix.app.utils;

import java.io.File;

import net.cylalix.app.EyuApplication;

/**
 * 文件目录
 */
public class FileUtil3 {

    /**
     * 更新安装包的下载目录，以"/"结尾
     */
    public static String getApkFilePath() {
        File dir = new File(EyuApplication.homeFile, "apk");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
