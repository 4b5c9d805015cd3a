/*
 * Holds the options of one image request, gathered by the nested Builder and copied into an
 * ImageConfig by its private build. A request starts at builder (reached through GlideLoader.with)
 * and chains setters that each store one value and return the same Builder. It ends in into,
 * submit, get or downloadOnly, which build the config and hand it to GlideLoader's shared
 * strategy, which reads the options through the getters. Options never set keep Java defaults: 0
 * for numbers, false for flags, null for objects.
 */
package net.cylalix.app.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求图片参数(请根据需求自行扩展,目前只引用了glide)
 */
public class ImageConfig {
    /**
     * Object so that one field can hold the Context, Activity, Fragment or View passed to the with
     * overloads.
     */
    private final Object context;//图片请求生命周期绑定
    /**
     * Object rather than String, so any source the strategy accepts passes through; setUrl can
     * still replace it after build.
     */
    protected Object url; //图片路径
    protected View view;//显示图片的ImageView
    /**
     * Resource ids, left at 0 when never set.
     */
    protected int placeholder;//占位图
    protected int errorPic;//错误图
    /**
     * Unlike placeholder and errorPic, the fields from here on are final and have no setter, so
     * they cannot change once built, all but cacheStrategy, which setCacheStrategy rewrites.
     */
    private final int fallback;//url为空时显示
    /**
     * Plain int code whose meaning is left to the strategy; 0 unless diskCacheStrategy or
     * setCacheStrategy sets it.
     */
    private int cacheStrategy;//缓存策略
    private final int imageRadius;//圆角矩形半径
    private final int blurValue;//模糊处理
    @Deprecated
    private final BitmapTransformation transformation;//圆形/圆角/模糊自定义处理
    private final boolean isCrossFade;//是否显示渐变动画,默认不显示
    private final boolean isCenterCrop;//图片中心点缩放
    private final boolean isCircle;//是否圆形
    private final boolean isClearMemory;//是否清除内存缓存
    private final boolean isClearDiskCache;//是否清除磁盘缓存
    private final boolean isGif;//是否加载gif
    private final boolean isBitmap;//是否只展示图片的第一帧
    /**
     * The same map object the Builder holds, not a copy, so later header(key, value) calls on that
     * Builder also show up here; null when no header was added.
     */
    private final Map<String, String> header;//请求头
    private final RequestListener requestListener;//图片加载请求监听
    private final Object signature;//磁盘缓存的Key
    private final boolean dontAnimate; //不执行重量级动画
    private final boolean fitCenter;//保持图像在边界内的同时居中图像。---区别于centerCrop---
    private final boolean skipMemoryCache;//跳过内存缓存
    private final float thumbnail;//原图缩略比例加在载
    /**
     * Both 0 unless override sets them; Builder.get(int, int) passes its size separately and
     * leaves these fields at their Builder values.
     */
    private final int overrideW, overrideH;//指定请求图片大小


    /**
     * Copies every Builder field one to one, renaming imageView to view and headers to header;
     * only the Builder's build calls this.
     */
    private ImageConfig(Builder builder) {
        this.context = builder.context;
        this.url = builder.url;
        this.view = builder.imageView;
        this.placeholder = builder.placeholder;
        this.errorPic = builder.errorPic;
        this.fallback = builder.fallback;
        this.cacheStrategy = builder.cacheStrategy;
        this.imageRadius = builder.imageRadius;
        this.blurValue = builder.blurValue;
        this.transformation = builder.transformation;
        this.isCrossFade = builder.isCrossFade;
        this.isCenterCrop = builder.isCenterCrop;
        this.isCircle = builder.isCircle;
        this.isClearMemory = builder.isClearMemory;
        this.isClearDiskCache = builder.isClearDiskCache;
        this.isGif = builder.isGif;
        this.isBitmap = builder.isBitmap;
        this.header = builder.headers;
        this.requestListener = builder.requestListener;
        this.signature = builder.signature;
        this.dontAnimate = builder.dontAnimate;
        this.fitCenter = builder.fitCenter;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.thumbnail = builder.thumbnail;
        this.overrideW = builder.overrideW;
        this.overrideH = builder.overrideH;
    }

    public Object getContext() {
        return context;
    }

    public Object getUrl() {
        return url;
    }

    public void setUrl(Object url) {
        this.url = url;
    }

    public void setCacheStrategy(int cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
    }

    public View getView() {
        return view;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getErrorPic() {
        return errorPic;
    }

    public int getCacheStrategy() {
        return cacheStrategy;
    }

    public BitmapTransformation getTransformation() {
        return transformation;
    }

    public boolean isClearMemory() {
        return isClearMemory;
    }

    public boolean isClearDiskCache() {
        return isClearDiskCache;
    }

    public int getFallback() {
        return fallback;
    }

    public int getBlurValue() {
        return blurValue;
    }

    /**
     * Derived rather than stored: blurValue 5 gives true, while 0 or -3 gives false.
     */
    public boolean isBlurImage() {
        return blurValue > 0;
    }

    public int getImageRadius() {
        return imageRadius;
    }

    /**
     * Same test for rounding: radius 12 gives true, 0 gives false.
     */
    public boolean isImageRadius() {
        return imageRadius > 0;
    }

    public boolean dontAnimate() {
        return dontAnimate;
    }

    public boolean isCrossFade() {
        return isCrossFade;
    }

    public boolean isCenterCrop() {
        return isCenterCrop;
    }

    public boolean isCircle() {
        return isCircle;
    }

    public boolean isGif() {
        return isGif;
    }

    public boolean isBitmap() {
        return isBitmap;
    }

    public RequestListener getRequestListener() {
        return requestListener;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public Object getSignature() {
        return signature;
    }

    public boolean isFitCenter() {
        return fitCenter;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public float getThumbnail() {
        return thumbnail;
    }

    public int getOverrideW() {
        return overrideW;
    }

    public int getOverrideH() {
        return overrideH;
    }

    /**
     * Accepts any Object as owner; GlideLoader.with narrows the types callers normally pass.
     */
    public static Builder builder(Object context) {
        return new Builder(context);
    }

    /**
     * Mutable collector where each setter overwrites its field and returns this, so the last call
     * for an option wins.
     */
    public final static class Builder {
        private final Object context;//图片请求生命周期绑定
        private Object url; //图片路径
        private View imageView;//显示图片的ImageView
        private int placeholder;//占位图
        private int errorPic;//错误图
        private int fallback;//url为空时显示
        private int cacheStrategy;//缓存策略
        private int imageRadius;//圆角矩形半径
        private int blurValue;//模糊处理
        @Deprecated
        private BitmapTransformation transformation;//圆形/圆角/模糊自定义处理
        private boolean isCrossFade;//是否显示渐变动画,默认不显示
        private boolean isCenterCrop;//图片中心点缩放
        private boolean isCircle;//是否圆形
        private boolean isClearMemory;//是否清除内存缓存
        private boolean isClearDiskCache;//是否清除磁盘缓存
        private boolean isGif; //是否加载gif
        private boolean isBitmap; //是否只展示图片的第一帧
        private boolean dontAnimate; //不执行重量级动画
        private boolean fitCenter;
        private boolean skipMemoryCache;
        private float thumbnail;
        private int overrideW, overrideH;

        private RequestListener requestListener;//图片加载请求监听
        private Map<String, String> headers;//请求头
        private Object signature;//磁盘缓存的Key

        private Builder(Object context) {
            this.context = context;
        }

        public Builder load(Object url) {
            this.url = url;
            return this;
        }

        public Builder placeholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder error(int errorPic) {
            this.errorPic = errorPic;
            return this;
        }

        public Builder fallback(int fallback) {
            this.fallback = fallback;
            return this;
        }

        public Builder view(View imageView) {
            this.imageView = imageView;
            return this;
        }

        /**
         * One-way switch with no call to reset it; asGif and asBitmap can both be set, and the
         * strategy decides how that combination is handled.
         */
        public Builder asGif() {
            this.isGif = true;
            return this;
        }

        public Builder asBitmap() {
            this.isBitmap = true;
            return this;
        }

        public Builder diskCacheStrategy(int cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
            return this;
        }

        public Builder fitCenter() {
            this.fitCenter = true;
            return this;
        }

        public Builder skipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        /**
         * Alias that only delegates to roundedCorners, so both write imageRadius.
         */
        public Builder roundRadius(int imageRadius) {
            return roundedCorners(imageRadius);
        }

        public Builder roundedCorners(int imageRadius) {
            this.imageRadius = imageRadius;
            return this;
        }

        public Builder thumbnail(float thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        /**
         * Stores both sizes at once, e.g. override(200, 100) yields getOverrideW 200 and
         * getOverrideH 100.
         */
        public Builder override(int oW, int oH) {
            this.overrideW = oW;
            this.overrideH = oH;
            return this;
        }

        public Builder blurValue(int blurValue) {
            this.blurValue = blurValue;
            return this;
        }

        @Deprecated
        public Builder transformation(BitmapTransformation transformation) {
            this.transformation = transformation;
            return this;
        }

        public Builder crossFade() {
            this.isCrossFade = true;
            return this;
        }

        public Builder centerCrop() {
            this.isCenterCrop = true;
            return this;
        }

        public Builder isCircle(boolean isCircle) {
            this.isCircle = isCircle;
            return this;
        }

        public Builder isClearMemory(boolean isClearMemory) {
            this.isClearMemory = isClearMemory;
            return this;
        }

        public Builder isClearDiskCache(boolean isClearDiskCache) {
            this.isClearDiskCache = isClearDiskCache;
            return this;
        }

        public Builder dontAnimate() {
            this.dontAnimate = true;
            return this;
        }

        public Builder listener(RequestListener listener) {
            this.requestListener = listener;
            return this;
        }

        /**
         * Replaces the whole map with the caller's object, dropping pairs added earlier; later
         * header(key, value) calls then write into the caller's map.
         */
        public Builder header(Map<String, String> header) {
            this.headers = header;
            return this;
        }

        /**
         * Creates the HashMap on the first pair; a repeated key overwrites the earlier value.
         */
        public Builder header(String key, String value) {
            if (headers == null) {
                this.headers = new HashMap<>();
            }
            headers.put(key, value);
            return this;
        }

        public Builder signature(Object signature) {
            this.signature = signature;
            return this;
        }

        /**
         * Sets the target view and then builds, so every other setter must be called before this.
         */
        public void into(View view) {
            GlideLoader.getStrategy().loadImage(view(view).build());
        }

        /**
         * Sets the listener before building, replacing any listener given to listener() earlier.
         */
        public void into(RequestListener listener) {
            GlideLoader.getStrategy().loadImage(listener(listener).build());
        }

        /**
         * Builds without touching the view, so the config carries whatever view and listener were
         * set before, possibly none.
         */
        public void submit() {
            GlideLoader.getStrategy().loadImage(build());
        }

        public Bitmap get() {
            return GlideLoader.getStrategy().get(build());
        }

        /**
         * The size goes to the strategy as separate arguments; the config's overrideW and
         * overrideH keep their Builder values.
         */
        public Bitmap get(int overrideW, int overrideH) {
            return GlideLoader.getStrategy().get(build(), overrideW, overrideH);
        }

        public File downloadOnly() {
            return GlideLoader.getStrategy().downloadOnly(build());
        }

        /**
         * Each call makes a new ImageConfig from the current Builder state and leaves the Builder
         * usable, so repeated terminal calls send separate configs that share one header map.
         */
        private ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
