package net.cylalix.app.imageloader.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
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
 * 用Glide加载ImageConfig描述的图片：缓存策略 0 全部、1 不缓存、2 只缓存结果、3 只缓存原图、4 自动；
 * 没有View时结果只交给RequestListener
 */
public class BaseImageLoaderStrategy {

    public void loadImage(ImageConfig config) {
        Context context = context(config);
        if (context == null) {
            return;
        }
        if (config.isClearMemory()) {
            Glide.get(context).clearMemory();
        }
        if (config.isClearDiskCache()) {
            new Thread(() -> Glide.get(context).clearDiskCache()).start();
        }
        final RequestListener listener = config.getRequestListener();
        if (listener != null) {
            listener.start(config.getUrl());
        }
        RequestBuilder<Object> builder = build(config, requestManager(config));
        builder = builder.listener(new com.bumptech.glide.request.RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
                return listener != null && listener.onLoadFailed(e, model);
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
                return listener != null && listener.onResourceReady(resource, model);
            }
        });
        View view = config.getView();
        if (view instanceof ImageView) {
            builder.into((ImageView) view);
        } else {
            builder.into(new CustomTarget<Object>() {
                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition<? super Object> transition) {
                    if (resource instanceof Drawable && view != null) {
                        view.setBackground((Drawable) resource);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /**
     * 同步取位图，须在子线程调用；失败时为null
     */
    public Bitmap get(ImageConfig config) {
        return get(config, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    public Bitmap get(ImageConfig config, int overrideW, int overrideH) {
        Context context = context(config);
        if (context == null) {
            return null;
        }
        try {
            return Glide.with(context).asBitmap().load(model(config)).apply(options(config))
                    .submit(overrideW, overrideH).get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 同步下载到Glide的磁盘缓存，须在子线程调用；失败时为null
     */
    public File downloadOnly(ImageConfig config) {
        Context context = context(config);
        if (context == null) {
            return null;
        }
        try {
            return Glide.with(context).downloadOnly().load(model(config)).submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static RequestBuilder<Object> build(ImageConfig config, RequestManager manager) {
        RequestBuilder<?> builder = config.isGif() ? manager.asGif()
                : config.isBitmap() ? manager.asBitmap() : manager.asDrawable();
        if (config.isCrossFade() && !config.isBitmap() && !config.isGif()) {
            ((RequestBuilder<Drawable>) builder).transition(DrawableTransitionOptions.withCrossFade());
        }
        builder = builder.load(model(config)).apply(options(config));
        if (config.getThumbnail() > 0) {
            builder = builder.thumbnail(config.getThumbnail());
        }
        return (RequestBuilder<Object>) builder;
    }

    private static RequestOptions options(ImageConfig config) {
        RequestOptions options = new RequestOptions()
                .placeholder(config.getPlaceholder())
                .error(config.getErrorPic())
                .fallback(config.getFallback())
                .skipMemoryCache(config.isSkipMemoryCache());
        switch (config.getCacheStrategy()) {
            case 1:
                options = options.diskCacheStrategy(DiskCacheStrategy.NONE);
                break;
            case 2:
                options = options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                break;
            case 3:
                options = options.diskCacheStrategy(DiskCacheStrategy.DATA);
                break;
            case 4:
                options = options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                break;
            default:
                options = options.diskCacheStrategy(DiskCacheStrategy.ALL);
                break;
        }
        if (config.isCenterCrop()) {
            options = options.centerCrop();
        }
        if (config.isFitCenter()) {
            options = options.fitCenter();
        }
        if (config.isCircle()) {
            options = options.transform(new CircleCrop());
        } else if (config.isImageRadius()) {
            options = options.transform(new RoundedCorners(config.getImageRadius()));
        } else if (config.getTransformation() != null) {
            options = options.transform(config.getTransformation());
        }
        if (config.dontAnimate()) {
            options = options.dontAnimate();
        }
        if (config.getSignature() != null) {
            options = options.signature(new ObjectKey(config.getSignature()));
        }
        if (config.getOverrideW() > 0 && config.getOverrideH() > 0) {
            options = options.override(config.getOverrideW(), config.getOverrideH());
        }
        return options;
    }

    /** 有请求头时网络地址带上请求头 */
    private static Object model(ImageConfig config) {
        Map<String, String> header = config.getHeader();
        if (header != null && config.getUrl() instanceof String && ((String) config.getUrl()).startsWith("http")) {
            LazyHeaders.Builder headers = new LazyHeaders.Builder();
            for (Map.Entry<String, String> entry : header.entrySet()) {
                headers.addHeader(entry.getKey(), entry.getValue());
            }
            return new GlideUrl((String) config.getUrl(), headers.build());
        }
        return config.getUrl();
    }

    /** 请求绑定的生命周期：Activity、Fragment或View；已销毁的Activity不再加载 */
    private static RequestManager requestManager(ImageConfig config) {
        Object owner = config.getContext();
        if (owner instanceof FragmentActivity) {
            return Glide.with((FragmentActivity) owner);
        } else if (owner instanceof Activity) {
            return Glide.with((Activity) owner);
        } else if (owner instanceof Fragment) {
            return Glide.with((Fragment) owner);
        } else if (owner instanceof android.app.Fragment) {
            return Glide.with(((android.app.Fragment) owner).getActivity());
        } else if (owner instanceof View) {
            return Glide.with((View) owner);
        }
        return Glide.with((Context) owner);
    }

    private static Context context(ImageConfig config) {
        Object owner = config.getContext();
        Context context = null;
        if (owner instanceof Context) {
            context = (Context) owner;
        } else if (owner instanceof Fragment) {
            context = ((Fragment) owner).getContext();
        } else if (owner instanceof android.app.Fragment) {
            context = ((android.app.Fragment) owner).getActivity();
        } else if (owner instanceof View) {
            context = ((View) owner).getContext();
        }
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return null;
        }
        return context;
    }
}
