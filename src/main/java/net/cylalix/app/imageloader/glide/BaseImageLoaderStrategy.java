/*
 * Translates an ImageConfig into a Glide request. requestManager picks the lifecycle owner, model
 * attaches optional HTTP headers, and request folds the config flags into RequestOptions plus a
 * thumbnail and a listener. loadImage chooses GIF, Bitmap or Drawable decoding and hands the built
 * request to load, which targets the ImageView or an empty target. get and downloadOnly block on
 * Glide's future instead, so they belong on a background thread and return null on any exception.
 */
package net.cylalix.app.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.Map;

import net.cylalix.app.imageloader.ImageConfig;
import net.cylalix.app.imageloader.RequestListener;

/**
 * 默认的图片加载策略：把ImageConfig翻译成Glide请求
 * （模糊、渐变动画、清缓存标记无调用方，未接；清缓存用GlideLoader的静态方法）
 */
public class BaseImageLoaderStrategy {

    /**
     * 缓存策略：0 全部，1 不缓存，2 只缓存变换后的图，3 只缓存原图，4 自动
     */
    private static DiskCacheStrategy diskCacheStrategy(int cacheStrategy) {
        // Codes outside 0-3, such as -1 or 5, fall through to AUTOMATIC, so an unset value gets
        // Glide's default choice.
        switch (cacheStrategy) {
            case 0:
                return DiskCacheStrategy.ALL;
            case 1:
                return DiskCacheStrategy.NONE;
            case 2:
                return DiskCacheStrategy.RESOURCE;
            case 3:
                return DiskCacheStrategy.DATA;
            default:
                return DiskCacheStrategy.AUTOMATIC;
        }
    }

    public void loadImage(ImageConfig config) {
        RequestManager manager = requestManager(config.getContext());
        // GIF is checked first, so a config flagged both GIF and bitmap decodes as GIF; with
        // neither flag the result is a Drawable.
        if (config.isGif()) {
            load(manager.asGif(), config);
        } else if (config.isBitmap()) {
            load(manager.asBitmap(), config);
        } else {
            load(manager.asDrawable(), config);
        }
    }

    public Bitmap get(ImageConfig config) {
        // SIZE_ORIGINAL on both sides decodes at the image's own pixel dimensions instead of a
        // target view size.
        return get(config, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    /**
     * 同步取图，须在子线程调用；失败返回null
     */
    public Bitmap get(ImageConfig config, int overrideW, int overrideH) {
        try {
            // submit(w, h).get() blocks until Glide finishes; interruption, decode and network
            // failures all land in the catch and become null.
            return request(requestManager(config.getContext()).asBitmap(), config).submit(overrideW, overrideH).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 只下载到磁盘缓存，须在子线程调用；返回缓存文件，失败返回null
     */
    public File downloadOnly(ImageConfig config) {
        try {
            // Uses the same header-aware model as display loads but applies none of the config's
            // options, such as cache strategy or size.
            return requestManager(config.getContext()).downloadOnly().load(model(config)).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private <T> void load(RequestBuilder<T> builder, ImageConfig config) {
        // start is reported before the request is built, so the listener sees the URL even when
        // the load later fails.
        if (config.getRequestListener() != null) {
            config.getRequestListener().start(config.getUrl());
        }
        RequestBuilder<T> request = request(builder, config);
        // Any other View type, including a null view, takes the empty-target branch below.
        if (config.getView() instanceof ImageView) {
            request.into((ImageView) config.getView());
        } else {
            // 没有显示的View时，结果只交给监听
            request.into(new CustomTarget<T>() {
                // Both callbacks are empty: the decoded resource is dropped here and is only
                // usable through the request listener's onResourceReady.
                @Override
                public void onResourceReady(T resource, Transition<? super T> transition) {
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }
    }

    private <T> RequestBuilder<T> request(RequestBuilder<T> builder, ImageConfig config) {
        // Options are rebuilt for every request; each option below is applied only when its config
        // value is set (non-zero resource id, true flag or non-null object).
        RequestOptions options = new RequestOptions().diskCacheStrategy(diskCacheStrategy(config.getCacheStrategy()));
        if (config.getPlaceholder() != 0) options = options.placeholder(config.getPlaceholder());
        if (config.getErrorPic() != 0) options = options.error(config.getErrorPic());
        if (config.getFallback() != 0) options = options.fallback(config.getFallback());
        // Each transform call replaces the previous transformation, so when several are set the
        // last one in this order wins: custom transformation, then rounded corners, circle,
        // fitCenter, centerCrop.
        if (config.isCenterCrop()) options = options.centerCrop();
        if (config.isFitCenter()) options = options.fitCenter();
        if (config.isCircle()) options = options.circleCrop();
        if (config.isImageRadius()) options = options.transform(new RoundedCorners(config.getImageRadius()));
        if (config.getTransformation() != null) options = options.transform(config.getTransformation());
        if (config.isSkipMemoryCache()) options = options.skipMemoryCache(true);
        if (config.dontAnimate()) options = options.dontAnimate();
        // The signature is wrapped in ObjectKey and becomes part of the cache key, so changing it
        // forces a fresh load of the same URL.
        if (config.getSignature() != null) options = options.signature(new ObjectKey(config.getSignature()));
        // Both sides must be positive; a config with only a width, e.g. 200 x 0, keeps the size
        // Glide derives from the target.
        if (config.getOverrideW() > 0 && config.getOverrideH() > 0) {
            options = options.override(config.getOverrideW(), config.getOverrideH());
        }
        RequestBuilder<T> request = builder.load(model(config)).apply(options);
        // The thumbnail value is a size multiplier: 0.1 first shows a copy at a tenth of the size
        // while the full image loads.
        if (config.getThumbnail() > 0) {
            request = request.thumbnail(config.getThumbnail());
        }
        final RequestListener listener = config.getRequestListener();
        if (listener != null) {
            // The app listener's boolean is returned unchanged; in Glide, true means the event was
            // handled and the target will not set the image or error drawable itself.
            request = request.listener(new com.bumptech.glide.request.RequestListener<T>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                    return listener.onLoadFailed(e, model);
                }

                @Override
                public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                    return listener.onResourceReady(resource, model);
                }
            });
        }
        return request;
    }

    /**
     * 有请求头时，网络地址带上请求头
     */
    private static Object model(ImageConfig config) {
        Map<String, String> header = config.getHeader();
        // Headers apply only to String URLs; any non-String model, such as a Uri or File, is
        // passed to Glide unchanged, as is any URL when the header map is null.
        if (header == null || !(config.getUrl() instanceof String)) {
            return config.getUrl();
        }
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        for (Map.Entry<String, String> entry : header.entrySet()) {
            headers.addHeader(entry.getKey(), entry.getValue());
        }
        return new GlideUrl((String) config.getUrl(), headers.build());
    }

    /**
     * 请求跟随传入对象（Activity、Fragment、View或Context）的生命周期
     */
    private static RequestManager requestManager(Object context) {
        // The support Fragment is tested before the platform Fragment; anything that is not a
        // Fragment or View is cast to Context, so other types throw ClassCastException.
        if (context instanceof Fragment) {
            return Glide.with((Fragment) context);
        } else if (context instanceof android.app.Fragment) {
            return Glide.with((android.app.Fragment) context);
        } else if (context instanceof View) {
            return Glide.with((View) context);
        }
        return Glide.with((Context) context);
    }
}
