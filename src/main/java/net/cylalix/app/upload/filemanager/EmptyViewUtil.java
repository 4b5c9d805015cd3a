/*
 * Builds placeholder views for lists: empty-state views with a message and optionally an icon, a
 * text-only variant, a backlog variant, a message-over-image view, and a loading view whose frame
 * animation is already running. Each method inflates a new layout with no parent and fills in its
 * text or image, so every call returns a fresh, detached view.
 */
package net.cylalix.app.upload.filemanager;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

public class EmptyViewUtil {

    public static View createListEmptyView(Context context) {
        // Falls back to a fixed default message, so callers that have no text of their own still
        // get a labelled empty view.
        return createListEmptyView(context, "暂无数据哦");
    }
    public static View createBacklogEmptyView(Context context){
        // Returns the layout exactly as inflated; no text or image is set here.
        return LayoutInflater.from(context).inflate(R.layout.backlog_empty_view,null);
    }
    public static View createListEmptyView(Context context, String emptytext) {
        // With a null parent the root's layout_* attributes are not applied, so the list that
        // hosts this view decides its size.
        View convertView = LayoutInflater.from(context).inflate(R.layout.rc_resource_empty_view, null);
        TextView tv_empty_text = convertView.findViewById(R.id.tv_empty_text);
        tv_empty_text.setText(emptytext);
        return convertView;
    }
    public static View createEmptyTopMsgView(Context context,String tip,int resId) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.view_empty_top_msg, null);
        TextView tv = convertView.findViewById(R.id.emptyTv);
        ImageView mImg = convertView.findViewById(R.id.iv);
        mImg.setImageResource(resId);
        tv.setText(tip);
        return convertView;
    }
    public static View createDataLoadView(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.rc_resource_load_view, null);

        ImageView mLoadingProgress = convertView.findViewById(R.id.iv_icon);
        mLoadingProgress.setImageResource(R.drawable.loading_anim);
        // The cast only works while the loading_anim drawable is an animation list; any other
        // drawable type throws ClassCastException here.
        AnimationDrawable anim = (AnimationDrawable) mLoadingProgress.getDrawable();
        // Started at once, so the spinner is already moving when the view is attached.
        anim.start();

        TextView tv_empty_text = convertView.findViewById(R.id.tv_empty_text);
        tv_empty_text.setText("加载中，请稍候...");
        return convertView;
    }

    public static View createListEmptyView(Context context, String emptytext, int emptyImg) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.rc_resource_empty_view, null);
        TextView tv_empty_text = convertView.findViewById(R.id.tv_empty_text);
        ImageView iv_icon = convertView.findViewById(R.id.iv_icon);
        tv_empty_text.setText(emptytext);
        iv_icon.setImageResource(emptyImg);
        return convertView;
    }

    public static View createListTextEmptyView(Context context, String emptytext) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.rc_resource_empty_textview, null);
        TextView tv_empty_text = convertView.findViewById(R.id.tv_empty_text);
        tv_empty_text.setText(emptytext);
        return convertView;
    }

}
