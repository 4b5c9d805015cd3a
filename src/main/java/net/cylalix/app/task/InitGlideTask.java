/*
 * Startup task that makes Glide fetch network images through an OkHttp client carrying the
 * progress interceptor.
 */
package net.cylalix.app.task;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

import net.cylalix.app.utils.ProgressInterceptor;

import okhttp3.OkHttpClient;

/**
 * 初始化Glide，网络图片走带下载进度拦截器的OkHttp
 */
public class InitGlideTask extends Task {

    @Override
    public void run() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ProgressInterceptor()).build();
        // Replacing the GlideUrl-to-InputStream loader routes URL loads through this client
        // instead of Glide's default fetcher.
        Glide.get(mContext).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
