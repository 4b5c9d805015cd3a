/*
 * Picks a storage root for each instance and hands out a video subfolder under it. The root is the
 * app's external files folder, or the internal one when external storage isn't available.
 * getInstance builds a new object on every call, so the root is resolved again each time.
 */
package net.cylalix.app.upload;

import android.content.Context;

import java.io.File;

/**
 * 本地文件目录：录制的视频保存在应用外部文件目录（没有时为内部文件目录）下的video中
 */
public class LocalFileControl {

    private final File home;

    private LocalFileControl(Context context) {
        File external = context.getExternalFilesDir(null);
        home = external != null ? external : context.getFilesDir();
    }

    public static LocalFileControl getInstance(Context context) {
        return new LocalFileControl(context);
    }

    /**
     * 录制视频的目录，不存在时创建
     */
    public String getVideoPath() {
        File dir = new File(home, "video");
        if (!dir.exists()) {
            // Missing parents are created too, and the path is returned either way.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
