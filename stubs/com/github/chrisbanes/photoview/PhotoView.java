// Stands in for PhotoView 2.x (com.github.chrisbanes.photoview), not served: hands on to the
// served PhotoView 1.2.4 (uk.co.senab.photoview), with a click listener that fires on a tap.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The zoom handler takes every touch, so a tap reaches the click listener through it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        setOnViewTapListener(l == null ? null : (view, x, y) -> performClick());
    }
}
