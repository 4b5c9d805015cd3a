/*
 * Pager adapter base that holds a context and a list of strings, one page per entry; a null list
 * counts as zero pages. Each page object is its own View, so isViewFromObject compares by identity
 * and destroyItem removes that view from the container.
 */
package net.cylalix.app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 画廊适配器基类：每个地址一页，子类在instantiateItem里建页面并加入容器
 */
public class BasePagerAdapter extends PagerAdapter {

    protected final Context mContext;
    protected final List<String> mResources;

    public BasePagerAdapter(Context context, List<String> resources) {
        this.mContext = context;
        this.mResources = resources;
    }

    @Override
    public int getCount() {
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
