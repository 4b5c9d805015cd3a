/*
 * HackyViewPager with a public field for the current page's image. Nothing in this class assigns
 * it, so it stays null until other code does.
 */
package net.cylalix.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 画廊ViewPager：mCurrentView为当前页的图片，由适配器在setPrimaryItem时设置
 */
public class GalleryViewPager extends HackyViewPager {

    public TouchImageView mCurrentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
