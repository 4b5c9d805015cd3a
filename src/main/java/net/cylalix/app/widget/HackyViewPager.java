/*
 * Wraps both ViewPager touch entry points in a catch for IllegalArgumentException and answers
 * false when that exception occurs. It also keeps the current index and the page count, each set
 * through its own setter.
 */
package net.cylalix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 看图用的ViewPager：图片缩放时多指触摸会让ViewPager抛出pointerIndex越界，这里吞掉该异常；
 * 记下当前页和总页数
 */
public class HackyViewPager extends ViewPager {

    private int currentIndex;
    private int pagerCount;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False here means the pager does not take over the gesture, so the child image keeps
            // receiving the events.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False reports the event as not consumed, and only the event that failed is dropped.
            return false;
        }
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setPagerCount(int pagerCount) {
        this.pagerCount = pagerCount;
    }
}
