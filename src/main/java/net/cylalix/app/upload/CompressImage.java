/*
 * Shrinks a batch of image files so the longer side is at most 1280 pixels and rewrites each one
 * as JPEG in a "compress" folder under the app cache. It returns the new paths in input order,
 * leaving out any file that fails. Each file is decoded twice: first only its bounds, to pick a
 * power-of-two sample size, then its pixels at that size.
 */
package net.cylalix.app.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import net.cylalix.app.EyuApplication;

/**
 * 图片压缩：长边缩到1280像素以内，按JPEG 80%质量存到缓存目录
 */
public class CompressImage {

    private static final int MAX_SIDE = 1280;

    /**
     * 返回压缩后的路径，压缩不了的图片不在其中
     */
    public static ArrayList<String> compressedImagesPaths(ArrayList<String> paths) {
        ArrayList<String> result = new ArrayList<>();
        // Needs EyuApplication.I to be set. If the folder can't be made, nothing is compressed and
        // an empty list comes back.
        File dir = new File(EyuApplication.I.getCacheDir(), "compress");
        if (!dir.exists() && !dir.mkdirs()) {
            return result;
        }
        for (String path : paths) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // If the file can't be decoded, outWidth and outHeight come back as -1. Then side is
            // -1, the loop below never runs, the second decode returns null, and the file is
            // skipped.
            int side = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size until the scaled long side fits. A 4000-pixel side goes 1 →
            // 2 (2000) → 4 (1000), so the image is decoded at a quarter of each dimension.
            while (side / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                continue;
            }
            // The millisecond prefix stops repeated runs on the same source from overwriting each
            // other. The ".jpg" is appended after the whole original name, so "a.png" becomes
            // "<millis>_a.png.jpg".
            File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                result.add(out.getAbsolutePath());
            } catch (IOException e) {
                // 写不了时略过这张
            } finally {
                // Recycled whether or not the write succeeded, so each bitmap's pixel memory is
                // released before the next file is decoded.
                bitmap.recycle();
            }
        }
        return result;
    }
}
