package net.cylalix.app.upload;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项的通用ViewHolder：第一次时按布局创建条目并挂在条目上，按id缓存查找过的子View
 */
public class SimpleViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    private SimpleViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static SimpleViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof SimpleViewHolder) {
            return (SimpleViewHolder) convertView.getTag();
        }
        return new SimpleViewHolder(context, parent, layoutId);
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public View getConvertView() {
        return convertView;
    }
}
