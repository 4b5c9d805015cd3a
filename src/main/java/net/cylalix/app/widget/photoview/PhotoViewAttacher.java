/*
 * Subclass of the library attacher that keeps its constructor and adds one reset method.
 */
package net.cylalix.app.widget.photoview;

import android.widget.ImageView;

/**
 * 给ImageView加上缩放、拖动和点击回调（由PhotoView的PhotoViewAttacher完成），可复原缩放
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * 复原到最小缩放
     */
    public void reset() {
        // Passing false turns off animation, so the scale jumps straight to the minimum.
        setScale(getMinimumScale(), false);
    }
}
