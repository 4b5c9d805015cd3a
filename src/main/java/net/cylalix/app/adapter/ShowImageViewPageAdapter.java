/*
 * Shows a list of ImageItem entries as zoomable PhotoView pages in a ViewPager. instantiateItem
 * inflates a page, forwards image clicks to the listener, and loads the item's path through
 * GlideLoader. It stores the page in the views slot for its position and tags it with that
 * position. destroyItem later removes the view from that slot, and getItemPosition uses the tag to
 * find the item. An item whose state is 1 gets its page rebuilt once on the next data-set change.
 */
package net.cylalix.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.imageselect.ImageItem;
import net.cylalix.app.imageselect.OnPagerClickListener;

/**
 * 图片预览ViewPager适配器
 */
public class ShowImageViewPageAdapter extends PagerAdapter {

    /**
     * May be null, in which case getCount reports zero pages.
     */
    private final List<ImageItem> mValues;
    private final Context context;
    /**
     * Holds one slot per item, sized once from the list at construction, so positions must stay
     * below the original list size; stays null when items is null.
     */
    private View[] views;
    private final OnPagerClickListener listener;

    public ShowImageViewPageAdapter(List<ImageItem> items, Context context,
    		OnPagerClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.mValues = items;
        if(mValues !=null ) {
            views = new View[mValues.size()];
        }
    }

    @Override
    public int getCount() {
        return mValues == null ? 0 : mValues.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The key object returned by instantiateItem is the inflated page itself, so identity
        // comparison is enough.
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view recorded for this position; the passed key object is not consulted.
        container.removeView(views[position]);
    }

    @Override
    public int getItemPosition(Object object) {
        int position = POSITION_UNCHANGED;
        if (object instanceof View) {
            Object tag = ((View)object).getTag();
            if (tag instanceof Integer) {
                int index = (Integer)tag;
                // State 1 marks an item as changed; resetting it to 0 means POSITION_NONE is
                // returned only once, so the pager destroys and re-instantiates that page a single
                // time per change.
                if (mValues.get(index).state == 1) {
                    mValues.get(index).state = 0;
                    position = POSITION_NONE;
                }
            }
        }
        // Untagged or unchanged pages fall back to PagerAdapter's default of POSITION_UNCHANGED.
        return  position == POSITION_UNCHANGED ? super.getItemPosition(object) : position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // a new page is requested
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_image_preview, null);
        final PhotoView iv = view.findViewById(R.id.image);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        String path = mValues.get(position).path;
        // A path ending in ".gif" in any case, such as "a.GIF", loads as an animated GIF; null,
        // empty and other paths take the plain load.
        if(!TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif")) {
            GlideLoader.with(context)
                    .load(path)
                    .asGif()
                    .diskCacheStrategy(2)
                    .into(iv);
        } else {
            GlideLoader.with(context)
                    .load(path)
                    .into(iv);
        }
        views[position] = view;
        container.addView(view);
        // The position tag is what getItemPosition reads back to find the item.
        view.setTag(position);
        return view;
    }
}
