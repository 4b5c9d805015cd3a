package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * Stand-in for TUIKit's MessageContentHolder: a message row whose content frame (added to the
 * item view) holds the subclass's layout, inflated before the subclass's constructor runs.
 */
public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    public final FrameLayout msgContentFrame;

    public MessageContentHolder(View itemView) {
        super(itemView);
        msgContentFrame = new FrameLayout(itemView.getContext());
        if (itemView instanceof ViewGroup) {
            ((ViewGroup) itemView).addView(msgContentFrame);
        }
        LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame);
    }

    public abstract int getVariableLayout();

    public abstract void layoutVariableViews(TUIMessageBean msg, int position);
}
