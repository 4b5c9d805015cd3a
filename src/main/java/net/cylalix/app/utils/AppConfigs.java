package net.cylalix.app.utils;

/**
 * Static state, so the path is lost when the process dies.
 */
public class AppConfigs {

    /** 下载好的更新安装包路径 */
    public static String upGradeApkPath;
}
