/*
 * Reuses one holder per list row view. get returns the holder already stored as the view's tag, or
 * inflates the layout and creates a holder, which tags the new view with itself. The tag is what
 * ties a recycled convertView back to its holder, so other code must not overwrite it.
 */
package net.cylalix.app.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cylalix.app.adapter.ViewHolder;

/**
 * 列表项的通用ViewHolder：第一次时按布局创建条目并挂在条目上，子View的查找缓存沿用ViewHolder
 */
public class SimpleViewHolder extends ViewHolder {

    private final View convertView;

    private SimpleViewHolder(View convertView) {
        super(convertView);
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public static SimpleViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof SimpleViewHolder) {
            return (SimpleViewHolder) convertView.getTag();
        }
        // attachToRoot is false, so the row takes the parent's layout params without being added
        // to it; the list itself adds the row.
        return new SimpleViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public View getConvertView() {
        return convertView;
    }
}
