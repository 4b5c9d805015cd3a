/*
 * Static entry point for image requests: each with overload hands its lifecycle owner to
 * ImageConfig.builder, and the terminal calls on the returned Builder fetch a strategy through
 * getStrategy to run the request. One private instance holds that strategy, so a single
 * setStrategy call changes it for every later request. The other methods pass cache clearing and
 * cache-folder lookups straight to Glide.
 */
package net.cylalix.app.imageloader;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import java.io.File;

import net.cylalix.app.imageloader.glide.BaseImageLoaderStrategy;

/**
 * 目前只引用了glide，后续有需要可自行扩展图片请求库
 */
public class GlideLoader {
    /**
     * Package-visible field on the single instance; it stays null until setStrategy or the first
     * getStrategy call fills it.
     */
    BaseImageLoaderStrategy mStrategy;
    private static final GlideLoader instance = new GlideLoader();

    private GlideLoader() {
    }

    public static void setStrategy(BaseImageLoaderStrategy strategy) {
        instance.mStrategy = strategy;
    }

    /**
     * Creates a default BaseImageLoaderStrategy on first use, so this never returns null;
     * setStrategy(null) only makes the next call create a new default.
     */
    public static BaseImageLoaderStrategy getStrategy() {
        if (instance.mStrategy == null) {
            setStrategy(new BaseImageLoaderStrategy());
        }
        return instance.mStrategy;
    }

    /**
     * 清空磁盘缓存
     */
    public static void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }

    /**
     * 清空内存缓存
     */
    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * 获取目录缓存文件夹
     */
    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * 获取指定名称的目录缓存文件夹
     */
    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * Each overload fixes only the static type of the owner; the Builder stores it as a plain
     * Object in ImageConfig.context for the strategy to read.
     */
    public static ImageConfig.Builder with(Context context) {
        return ImageConfig.builder(context);
    }

    public static ImageConfig.Builder with(Activity activity) {
        return ImageConfig.builder(activity);
    }

    public static ImageConfig.Builder with(FragmentActivity activity) {
        return ImageConfig.builder(activity);
    }

    public static ImageConfig.Builder with(Fragment fragment) {
        return ImageConfig.builder(fragment);
    }

    @Deprecated
    public static ImageConfig.Builder with(android.app.Fragment fragment) {
        return ImageConfig.builder(fragment);
    }

    public static ImageConfig.Builder with(View view) {
        return ImageConfig.builder(view);
    }

    /**
     * Returns a hard-coded name rather than asking Glide, so it must be kept in step by hand with
     * the cache folder actually used.
     */
    public static String getDiskCache() {
        return "image_manager_disk_cache";
    }
}
