/*
 * Startup task that initialises the Universal-Image-Loader singleton with the application's shared
 * default display options.
 */
package net.cylalix.app.task;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.cylalix.app.EyuApplication;

/**
 * 初始化Universal-Image-Loader，默认显示参数取自EyuApplication.defaultOptions()
 */
public class InitImageLoaderTask extends Task {

    @Override
    public void run() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(EyuApplication.defaultOptions())
                .build();
        // init has to run before any ImageLoader display call, or the singleton is unusable.
        ImageLoader.getInstance().init(config);
    }
}
