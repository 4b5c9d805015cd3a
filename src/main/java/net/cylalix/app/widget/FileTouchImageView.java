package net.cylalix.app.widget;

import android.content.Context;

/**
 * 本地图片版的UrlTouchImageView：文件路径补上file://再交给图片加载
 */
public class FileTouchImageView extends UrlTouchImageView {

    public FileTouchImageView(Context ctx) {
        super(ctx);
    }

    @Override
    public void setUrl(String path, boolean isWebp) {
        super.setUrl(path.startsWith("file://") ? path : "file://" + path, isWebp);
    }
}
