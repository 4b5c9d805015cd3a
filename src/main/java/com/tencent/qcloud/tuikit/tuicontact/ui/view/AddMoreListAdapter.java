/*
 * Shows a RecyclerView list of AddMoreBean rows, each with an avatar, a user name, a position
 * description tag, and either an add button or an already-added marker. The adapter holds the
 * caller's list by reference. onCreateViewHolder inflates a row and caches its views in
 * ViewHolder, and onBindViewHolder fills them from the bean at that position. Taps on the add
 * button are passed, with the row position, to the AddMoreBtnClickListener set by the owner.
 */
package com.tencent.qcloud.tuikit.tuicontact.ui.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.bean.AddMoreBean;

import java.util.List;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.utils.EmptyUtils;

public class AddMoreListAdapter  extends RecyclerView.Adapter<AddMoreListAdapter.ViewHolder>{

    /**
     * Kept by reference, not copied, so it must be non-null whenever the RecyclerView asks for the
     * count or binds a row.
     */
    List<AddMoreBean> mData;
    /**
     * Must be set before any add button is tapped, because the click handler calls it without a
     * check.
     */
    AddMoreBtnClickListener addMoreBtnClickListener;
    public AddMoreListAdapter(List<AddMoreBean> mData) {
        this.mData = mData;
    }

    /**
     * Only swaps the list reference; the RecyclerView shows the new rows after the caller notifies
     * the adapter.
     */
    public void setData(List<AddMoreBean> mData) {
        this.mData = mData;
    }
    public void setAddMoreBtnClickListener( AddMoreBtnClickListener addMoreBtnClickListener) {
        this.addMoreBtnClickListener = addMoreBtnClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_add_more_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        AddMoreBean bean = mData.get(position);
        // Reads the corner radius as a pixel size from a dimension resource, through the
        // application instance, so every row uses the same value.
        int radius = EyuApplication.I.getResources().getDimensionPixelSize(R.dimen.contact_profile_face_radius);
        GlideEngine.loadUserIcon(holder.friendIcon,
                EmptyUtils.getNotNullStr(bean.getFaceUrl()), radius);
        // Both views are set on each bind because holders are recycled: a row reused from an added
        // bean would otherwise keep its add button hidden.
        if (bean.isHasAdded()){
            holder.addBtn.setVisibility(View.GONE);
            holder.hasAddedBtn.setVisibility(View.VISIBLE);
        }else {
            holder.addBtn.setVisibility(View.VISIBLE);
            holder.hasAddedBtn.setVisibility(View.GONE);
        }
        holder.groupTypeTag.setText(bean.getPositionDesc());
        holder.friendNickName.setText(bean.getUserName());
        // Passes the position captured at bind time to the listener, and the analytics call runs
        // after the listener returns.
        holder.addBtn.setOnClickListener(v->{
            addMoreBtnClickListener.onClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView addBtn;
        private final TextView hasAddedBtn;
        private final ImageView friendIcon;
        private final TextView friendNickName;
        private final TextView groupTypeTag;

        public ViewHolder(View view) {
            super(view);
            addBtn = view.findViewById(R.id.add_btn);
            hasAddedBtn = view.findViewById(R.id.has_added_btn);
            friendIcon = view.findViewById(R.id.friend_icon);
            friendNickName = view.findViewById(R.id.friend_nick_name);
            groupTypeTag = view.findViewById(R.id.group_type_tag);
        }
    }

    public interface AddMoreBtnClickListener {
        void onClick(int position);
    }
}
