/*
 * Zoom and drag handling for the large-image page, built by passing the image view to
 * PhotoViewAttacher.
 */
package net.cylalix.app.widget;

import android.app.Activity;
import android.widget.ImageView;

import net.cylalix.app.widget.photoview.PhotoViewAttacher;

/**
 * 看大图页用的缩放处理（所在的Activity由调用方传入，点击、长按由调用方设置）
 */
public class CostomPhtoViewAttacher extends PhotoViewAttacher {

    public CostomPhtoViewAttacher(ImageView imageView, Activity activity) {
        super(imageView);
    }
}
