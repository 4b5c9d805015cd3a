/*
 * Carries the builder's image settings into immutable options that UIL's loader reads. Unlike
 * UIL's class, images can be given only as resource ids, the decoding options are rebuilt holding
 * just the bitmap config, and the downloader extra is always null.
 */
package com.nostra13.universalimageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Stands for the display options of the Universal-Image-Loader fork the app was built with: the
 * served UIL 1.9.5 is used for everything else, but its options builder lacks the fork's
 * {@code webp(boolean)}. This class comes ahead of the UIL jar on the class path (stubs/ compiles
 * into target/classes) and has the members the app and UIL's own classes call.
 */
public final class DisplayImageOptions {

    private final int imageResOnLoading;
    private final int imageResForEmptyUri;
    private final int imageResOnFail;
    private final boolean resetViewBeforeLoading;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final ImageScaleType imageScaleType;
    private final BitmapFactory.Options decodingOptions;
    private final int delayBeforeLoading;
    private final boolean considerExifParams;
    private final BitmapDisplayer displayer;
    private final boolean syncLoading;

    private DisplayImageOptions(Builder b) {
        imageResOnLoading = b.imageResOnLoading;
        imageResForEmptyUri = b.imageResForEmptyUri;
        imageResOnFail = b.imageResOnFail;
        resetViewBeforeLoading = b.resetViewBeforeLoading;
        cacheInMemory = b.cacheInMemory;
        cacheOnDisk = b.cacheOnDisk;
        imageScaleType = b.imageScaleType;
        // A fresh Options object holds only inPreferredConfig, so cloneFrom carries nothing else
        // across. UIL's builder can take a whole Options object, which this builder cannot.
        decodingOptions = new BitmapFactory.Options();
        decodingOptions.inPreferredConfig = b.bitmapConfig;
        delayBeforeLoading = b.delayBeforeLoading;
        considerExifParams = b.considerExifParams;
        displayer = b.displayer;
        syncLoading = b.syncLoading;
    }

    public static DisplayImageOptions createSimple() {
        return new Builder().build();
    }

    public boolean shouldShowImageOnLoading() {
        return imageResOnLoading != 0;
    }

    public boolean shouldShowImageForEmptyUri() {
        return imageResForEmptyUri != 0;
    }

    public boolean shouldShowImageOnFail() {
        return imageResOnFail != 0;
    }

    // No pre- or post-processor can be set through this builder.
    public boolean shouldPreProcess() {
        return false;
    }

    public boolean shouldPostProcess() {
        return false;
    }

    public BitmapProcessor getPreProcessor() {
        return null;
    }

    public BitmapProcessor getPostProcessor() {
        return null;
    }

    public boolean shouldDelayBeforeLoading() {
        return delayBeforeLoading > 0;
    }

    public Drawable getImageOnLoading(Resources res) {
        // Only a resource id can be given, so 0 means no placeholder. UIL's own class can also
        // hold a Drawable, which it returns when the id is 0.
        return imageResOnLoading != 0 ? res.getDrawable(imageResOnLoading) : null;
    }

    public Drawable getImageForEmptyUri(Resources res) {
        return imageResForEmptyUri != 0 ? res.getDrawable(imageResForEmptyUri) : null;
    }

    public Drawable getImageOnFail(Resources res) {
        return imageResOnFail != 0 ? res.getDrawable(imageResOnFail) : null;
    }

    public boolean isResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    public BitmapFactory.Options getDecodingOptions() {
        return decodingOptions;
    }

    public int getDelayBeforeLoading() {
        return delayBeforeLoading;
    }

    public boolean isConsiderExifParams() {
        return considerExifParams;
    }

    public Object getExtraForDownloader() {
        // Always null here because the builder has no setter for it, whereas UIL's builder can
        // pass an object through to the downloader.
        return null;
    }

    public BitmapDisplayer getDisplayer() {
        return displayer;
    }

    /** No handler can be set through this builder; UIL then uses its own. */
    public Handler getHandler() {
        return null;
    }

    boolean isSyncLoading() {
        return syncLoading;
    }

    public static class Builder {
        private int imageResOnLoading;
        private int imageResForEmptyUri;
        private int imageResOnFail;
        private boolean resetViewBeforeLoading;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private int delayBeforeLoading;
        private boolean considerExifParams;
        private BitmapDisplayer displayer = DefaultConfigurationFactory.createBitmapDisplayer();
        private boolean syncLoading;

        public Builder showImageOnLoading(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            imageResForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageResOnFail = imageRes;
            return this;
        }

        public Builder resetViewBeforeLoading(boolean reset) {
            resetViewBeforeLoading = reset;
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            cacheOnDisk = cache;
            return this;
        }

        /**
         * Marks the images as WebP. Android's BitmapFactory, which UIL's decoder uses, reads WebP
         * itself, so nothing else has to change for them.
         */
        public Builder webp(boolean webp) {
            return this;
        }

        /**
         * Marks the images as frames of web videos. The fork decodes those itself; here they go
         * through UIL's own decoder, and no caller in the app loads one with these options.
         */
        public Builder webVideo(boolean webVideo) {
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            imageScaleType = type;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public Builder delayBeforeLoading(int delayInMillis) {
            delayBeforeLoading = delayInMillis;
            return this;
        }

        public Builder considerExifParams(boolean consider) {
            considerExifParams = consider;
            return this;
        }

        public Builder displayer(BitmapDisplayer bitmapDisplayer) {
            displayer = bitmapDisplayer;
            return this;
        }

        Builder syncLoading(boolean sync) {
            syncLoading = sync;
            return this;
        }

        public Builder cloneFrom(DisplayImageOptions options) {
            imageResOnLoading = options.imageResOnLoading;
            imageResForEmptyUri = options.imageResForEmptyUri;
            imageResOnFail = options.imageResOnFail;
            resetViewBeforeLoading = options.resetViewBeforeLoading;
            cacheInMemory = options.cacheInMemory;
            cacheOnDisk = options.cacheOnDisk;
            imageScaleType = options.imageScaleType;
            bitmapConfig = options.decodingOptions.inPreferredConfig;
            delayBeforeLoading = options.delayBeforeLoading;
            considerExifParams = options.considerExifParams;
            displayer = options.displayer;
            syncLoading = options.syncLoading;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
