/*
 * Builds Universal Image Loader display options for three placeholder styles: a default user icon
 * with a webp flag passed through, a default shape, and an archives icon. All three cache in
 * memory and on disk and share the same decode settings. They differ only in the drawable shown
 * while loading, on failure and for an empty URI.
 */
package net.cylalix.app.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.cylalix.app.eyu.R;

public class ArchivesUtil {

    public static DisplayImageOptions defaultOptions(boolean webp) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.webp(webp);
        builder.showImageForEmptyUri(R.drawable.ico_user_default);
        builder.showImageOnFail(R.drawable.ico_user_default);
        builder.showImageOnLoading(R.drawable.ico_user_default);
        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, which halves bitmap
        // memory but drops the alpha channel.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // Clearing the view first keeps a recycled view from showing its previous image until the
        // new one arrives.
        builder.resetViewBeforeLoading(true);
        builder.delayBeforeLoading(0);
        // Decodes with an integer subsampling factor so that large images are scaled down toward
        // the view size.
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        return builder.build();
    }

    public static DisplayImageOptions defaultOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.drawable.defoult_shape);
        builder.showImageOnFail(R.drawable.defoult_shape);
        builder.showImageOnLoading(R.drawable.defoult_shape);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading(true);
        builder.delayBeforeLoading(0);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        return builder.build();
    }

    public static DisplayImageOptions jpgORpngOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.drawable.icon_archives_default);
        builder.showImageOnFail(R.drawable.icon_archives_default);
        builder.showImageOnLoading(R.drawable.icon_archives_default);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading(true);
        builder.delayBeforeLoading(0);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        return builder.build();
    }

}
