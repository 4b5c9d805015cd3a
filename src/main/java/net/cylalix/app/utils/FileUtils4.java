package net.cylalix.app.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.upload.FileUtil;

/**
 * 文件大小、拍照用的临时文件
 */
public class FileUtils4 {

    public static String formatFileSize(long size) {
        return FileUtil.formatFileSize(size);
    }

    /**
     * 在应用的拍照目录下新建一个空的jpg文件，供相机写入
     */
    public static File createTmpFile(Context context) throws IOException {
        File home = EyuApplication.homeFile != null ? EyuApplication.homeFile : context.getFilesDir();
        File dir = new File(home, "camera");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
        return File.createTempFile(name, ".jpg", dir);
    }
}
