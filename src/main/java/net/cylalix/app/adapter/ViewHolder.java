/*
 * Caches the child views of one list row by id, so findViewById runs once per id for each row.
 */
package net.cylalix.app.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表一行的控件缓存，按id查找一次后复用
 */
public class ViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            // An id missing from the row yields null, which SparseArray.get also returns for a
            // stored null, so the lookup repeats on every call.
            views.put(id, view);
        }
        return view;
    }
}
