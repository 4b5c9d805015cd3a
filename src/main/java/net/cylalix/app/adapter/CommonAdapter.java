/*
 * Base ListView adapter. initAdapter must be called before the list asks for views. getView then
 * inflates layoutRes once per recycled row, keeps a ViewHolder in the view's tag, and lets the
 * subclass fill the row through fillData.
 */
package net.cylalix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView的通用适配器：每行用同一个布局，子类在fillData里按位置填充一行
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> dataList;
    private int layoutRes;

    public void initAdapter(Context context, int layoutRes, List<T> dataList) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new ViewHolder(convertView);
            // The tag lets a recycled convertView hand back its holder instead of building a new
            // one.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillData(holder, position);
        return convertView;
    }

    protected abstract void fillData(ViewHolder holder, int position);
}
