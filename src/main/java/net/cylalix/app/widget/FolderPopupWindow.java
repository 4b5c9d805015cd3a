/*
 * Popup listing the folders held in the static fields of FolderListContent, which also hold the
 * selected index. initPopupWindow builds the list and sizes the window once. After showAtLocation
 * the host's listener receives onPopWindowShow. Tapping a row stores the new index, redraws every
 * row and reports the selected folder. Callbacks reach the activity only if it implements the
 * listener interface.
 */
package net.cylalix.app.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageselect.FolderItem;
import net.cylalix.app.imageselect.FolderListContent;
import net.cylalix.app.imageselect.OnFolderRecyclerViewInteractionListener;

/**
 * 文件夹列表弹窗：列出FolderListContent里的文件夹（名称和文件数），点一行设为选中文件夹并回调；
 * 打开它的Activity实现OnFolderRecyclerViewInteractionListener时收到回调
 */
public class FolderPopupWindow extends PopupWindow {

    /**
     * Stays null when the host activity does not implement the interface, and every callback
     * checks for that.
     */
    private OnFolderRecyclerViewInteractionListener mListener;

    /**
     * @param isImage 图片文件夹为true，音频文件夹为false（两者都按名称和文件数列出）
     */
    public void initPopupWindow(Activity activity, boolean isImage) {
        if (activity instanceof OnFolderRecyclerViewInteractionListener) {
            mListener = (OnFolderRecyclerViewInteractionListener) activity;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_folder_recyclerview, null, false);
        RecyclerView recyclerView = content.findViewById(R.id.folder_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new FolderAdapter());
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 每行48dp，最多占屏幕高度的六成
        float density = activity.getResources().getDisplayMetrics().density;
        // The row height is truncated to whole pixels before multiplying, and an empty list still
        // reserves one row. At density 3 with 5 folders this gives 144 × 5 = 720 px; with 20
        // folders the 2880 px are capped at 60% of the screen. The height is not recomputed if
        // FOLDERS changes later.
        int rows = (int) (48 * density) * Math.max(FolderListContent.FOLDERS.size(), 1);
        setHeight(Math.min(rows, (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.6f)));
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.white)));
        // With a background set, outside-touchable lets a tap outside dismiss the popup, and
        // focusable lets the back key dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Only this overload notifies the listener; showing the popup through showAsDropDown does
        // not reach this override.
        super.showAtLocation(parent, gravity, x, y);
        if (mListener != null) {
            mListener.onPopWindowShow();
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the built-in one-line
            // text row.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FolderItem item = FolderListContent.FOLDERS.get(position);
            TextView text = (TextView) holder.itemView;
            // The label is the folder name plus the size of its audios list in full-width
            // brackets, for example Camera（12）.
            text.setText(item.name + "（" + item.audios.size() + "）");
            text.setTextColor(ContextCompat.getColor(text.getContext(),
                    position == FolderListContent.selectedFolderIndex ? R.color.app_color : R.color.text_main));
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time, because the bound one can be stale after the
                // list changes. The index is stored before the callback so that getSelectedFolder
                // returns the tapped folder. notifyDataSetChanged then rebinds every row, which
                // moves the highlight.
                FolderListContent.selectedFolderIndex = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onFolderItemInteraction(FolderListContent.getSelectedFolder());
                }
            });
        }

        @Override
        public int getItemCount() {
            return FolderListContent.FOLDERS.size();
        }
    }
}
