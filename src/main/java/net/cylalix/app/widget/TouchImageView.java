/*
 * PhotoView whose only change is in setScaleType: MATRIX is stored as FIT_CENTER, and every other
 * type passes through unchanged.
 */
package net.cylalix.app.widget;

import android.content.Context;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * 可双指缩放、拖动的图片（由PhotoView完成）
 */
public class TouchImageView extends PhotoView {

    public TouchImageView(Context context) {
        super(context);
    }

    /**
     * MATRIX表示交给缩放处理，按适应屏幕居中摆放；其它方式照给定的摆放
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType == ScaleType.MATRIX ? ScaleType.FIT_CENTER : scaleType);
    }
}
