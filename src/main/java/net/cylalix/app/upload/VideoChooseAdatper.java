/*
 * Backs a grid of local videos in which the user picks one video or, in multi-select, up to
 * VideoChooseActivity.mLimit videos. The caller supplies the rows through addAll and shares
 * mapList, which holds one {"key": path} map per pick in pick order; that order gives the number
 * on each badge. A tap on a row's select area toggles the item's selected flag and edits mapList.
 * getView rebuilds tint, badge and thumbnail on every bind, and chooseMap and
 * selectHolder/selectItem track which recycled holders show picks, so other rows can be updated
 * without a full refresh.
 */
package net.cylalix.app.upload;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.ui.VideoChooseActivity;
import net.cylalix.app.utils.StringUtils;
import net.cylalix.app.utils.WorkExtraUtil;

public class VideoChooseAdatper extends BaseAdapter {
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_VIDEO = 1;
    private final Context mContext;
    private final LayoutInflater infalter;
    private final ImageLoader mImageLoader;

    /**
     * Rows shown by the grid, replaced as a whole by addAll; getItemId returns the position
     * itself, since rows are addressed by index here.
     */
    private final ArrayList<ImageItem> data = new ArrayList<>();
    /**
     * Shared by reference with the caller and mutated here. A badge reads the pick's index plus 1,
     * so with [A, B] the badge for B reads 2.
     */
    private final List<Map<String, Object>> mapList;
    private OnItemCheckListener mOnItemCheckListener;

    //该集合用于存储已选择的对应的ImageItem
    HashMap<ImageItem, ViewHolder> chooseMap = new HashMap<>();

    /**
     * Called on every tap of a row's select area before this adapter toggles the item, so the
     * listener sees the flag as it was before the tap; with no listener set, taps change nothing.
     */
    public interface OnItemCheckListener{
        void onCheck(int position, ImageItem imageItem);
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.mOnItemCheckListener = onItemCheckListener;
    }

    /**
     * The image loader's memory cache is cleared here once and again on each addAll.
     */
    public VideoChooseAdatper(Context c, ImageLoader imageLoader, List<Map<String, Object>> mapList) {
        this.infalter = (LayoutInflater) c.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);//获得对应的LayoutInflater
        this.mContext = c;
        this.mImageLoader = imageLoader;
        clearCache();
        this.mapList = mapList;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_VIDEO;
    }

    /**
     * Collects flagged items in data order, not the pick order kept in mapList; the list is empty
     * when nothing is picked.
     */
    public ArrayList<ImageItem> getSelected() {
        ArrayList<ImageItem> selected = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSelected()) {
                selected.add(data.get(i));
            }
        }
        return selected;
    }

    /**
     * A null list leaves the adapter empty. mapList, chooseMap and the flags already set on the
     * new items are left as they are.
     */
    public void addAll(ArrayList<ImageItem> files) {
        try {
            clearCache();
            data.clear();
            if (files != null)
                data.addAll(files);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Last single-select pick and the holder that showed it when it was bound or tapped; a later
     * single-select pick clears its tint through this holder.
     */
    ViewHolder selectHolder;
    ImageItem selectItem;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            SimpleViewHolder holder = SimpleViewHolder.get(mContext, convertView,
                    parent, R.layout.gallery_item_camera);
            ImageView imageView = (ImageView) holder.getView(R.id.icon);
            TextView textView = (TextView) holder.getView(R.id.text);
            imageView.setImageResource(R.drawable.ico_gallery_video);
            textView.setText("点击录像");
            return holder.getConvertView();
        }
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the tagged holder
        // is reused, so every view below must be rebound.
        if (convertView == null) {
            convertView = infalter.inflate(
                    R.layout.layout_video_choose_item, null);
            holder = new ViewHolder();
            holder.imgQueue = convertView.findViewById(R.id.imgQueue);
            holder.textChoose = convertView.findViewById(R.id.image_checked);
            holder.tvFilesize = convertView.findViewById(R.id.tv_filesize);
            holder.tvDuration = convertView.findViewById(R.id.tv_duration);
            holder.layoutBottom = convertView.findViewById(R.id.layout_bottom);
            holder.selectView = convertView.findViewById(R.id.select_area);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageItem imageItem = getItem(position);
        File file = new File(imageItem.getPath());
        // The size and duration strip shows only for a file still on disk with a positive
        // duration; a deleted file or a duration of 0 hides it.
        if (file.exists() && imageItem.getDuration() > 0) {
            holder.layoutBottom.setVisibility(View.VISIBLE);
            holder.tvFilesize.setText(WorkExtraUtil.formatFileSizeNoPoint(imageItem.getFileSize()));
            holder.tvDuration.setText(StringUtils.getDataTime(imageItem.getDuration()));
        } else {
            holder.layoutBottom.setVisibility(View.GONE);
        }
        // A new listener on each bind captures this position and holder, so a tap acts on the row
        // as it is currently shown.
        holder.selectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemCheckListener != null) {
                    mOnItemCheckListener.onCheck(position, data.get(position));


                    //单选
                    if (VideoChooseActivity.mLimit == 1) {
                        // Single-select: the tapped item toggles and mapList is rebuilt to hold at
                        // most its path, so its badge always reads 1.
                        ImageItem item = data.get(position);
                        item.setSelected(!item.isSelected());
                        mapList.clear();
                        if (data.get(position).isSelected()) {
                            holder.imgQueue.setColorFilter(Color.parseColor("#77000000"));//颜色加深
                            Map<String, Object> map = new HashMap<>();
                            map.put("key", item.getPath());
                            mapList.add(map);
                            holder.imgQueue.setColorFilter(Color.parseColor("#77000000"));
                            holder.textChoose.setBackgroundResource(R.drawable.bg_image_selector_checked);
                            holder.textChoose.setText((indexOfSelected(data.get(position).getPath()) + 1) + "");
                            // The old pick is cleared through its saved holder, unless that view has
                            // since been recycled for this very row. The old item's selected flag is
                            // reset either way.
                            if (selectItem != null && selectItem != item) {
                                if (selectHolder != holder) {
                                    selectHolder.imgQueue.setColorFilter(null);
                                    selectHolder.textChoose.setText("");
                                    selectHolder.textChoose.setBackgroundResource(R.drawable.image_unchecked);
                                }
                                //重置
                                selectItem.setSelected(false);
                            }

                            selectHolder = holder;
                            selectItem = item;
                        } else {
                            holder.imgQueue.setColorFilter(null);
                            holder.textChoose.setText("");
                            //重置
                            holder.imgQueue.setColorFilter(null);
                            holder.textChoose.setBackgroundResource(R.drawable.image_unchecked);
                        }
                    } else { //多选
                        int size = VideoUtils.sImageItems.size();
                        // Multi-select: a tap goes ahead only when the item is already in
                        // VideoUtils.sImageItems or fewer than mLimit entries are there; with
                        // mLimit 9 and 9 entries, a tap on any other item changes nothing here.
                        if (VideoUtils.sImageItems.contains(data.get(position)) || size < VideoChooseActivity.mLimit) {
                            ImageItem item = data.get(position);
                            item.setSelected(!item.isSelected());

                            if (data.get(position).isSelected()) {
                                holder.imgQueue.setColorFilter(Color.parseColor("#77000000"));//颜色加深
                                Map<String, Object> map = new HashMap<>();
                                map.put("key", item.getPath());
                                mapList.add(map);
                                // Recorded so this holder's badge can be renumbered when another
                                // pick is removed.
                                chooseMap.put(item, holder);
                                holder.imgQueue.setColorFilter(Color.parseColor("#77000000"));
                                holder.textChoose.setBackgroundResource(R.drawable.bg_image_selector_checked);
                                holder.textChoose.setText((indexOfSelected(data.get(position).getPath()) + 1) + "");
                            } else {
                                holder.imgQueue.setColorFilter(null);
                                holder.textChoose.setText("");
                                //重置
                                holder.imgQueue.setColorFilter(null);
                                holder.textChoose.setBackgroundResource(R.drawable.image_unchecked);

                                //取消一次选择，要刷新剩下的已选择的对应的下标
                                int index = indexOfSelected(item.getPath());
                                //先移除当前已选择的项
                                chooseMap.remove(item);
                                // index is -1 when the path was never added, which leaves mapList
                                // as it is. Deselecting B from [A, B, C] removes index 1, leaving
                                // [A, C], and the loop below relabels C from 3 to 2.
                                if (index > -1) {
                                    mapList.remove(index);
                                }
                                //再更新剩下的已选择的对应item下标
                                Set<Map.Entry<ImageItem, ViewHolder>> entrySet = chooseMap.entrySet();
                                // Renumbers the remaining picks from their new positions in
                                // mapList, through the holders that show them now (each bind below
                                // keeps chooseMap to the row a holder shows).
                                for (Map.Entry<ImageItem, ViewHolder> entry : entrySet) {
                                    //将之前的已选择的选中文字更新
                                    TextView tv = entry.getValue().textChoose;
                                    tv.setText(indexOfSelected(entry.getKey().getPath()) + 1 + "");
                                }


                            }

                        }
                    }
                }
                // Reported to the analytics helper on every tap, whether or not a listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
        // Rebuilds the check state from the item on every bind, because recycled views keep the
        // previous row's tint and badge. A recycled holder no longer shows its former pick.
        chooseMap.values().remove(holder);
        // An unselected row shows no tint or badge. A selected one registers its holder in
        // chooseMap again and reads its badge number from its place in mapList.
        if (!data.get(position).isSelected()) {
            holder.textChoose.setText("");
            holder.imgQueue.setColorFilter(null);
            holder.textChoose.setBackgroundResource(R.drawable.image_unchecked);
        } else {
            chooseMap.put(data.get(position), holder);
            // In single-select this is the pick that a later pick clears, through this holder.
            selectHolder = holder;
            selectItem = data.get(position);
            holder.imgQueue.setColorFilter(Color.parseColor("#77000000"));
            holder.textChoose.setBackgroundResource(R.drawable.bg_image_selector_checked);
            holder.textChoose.setText((indexOfSelected(data.get(position).getPath()) + 1) + "");
        }
        try {
            // Loads the thumbnail path when one is set, otherwise the video file itself. An
            // exception is only printed, and the row is still returned.
            if (data.get(position).getmThumbPath() == null || TextUtils.isEmpty(data.get(position).getmThumbPath())) {
                String imagePath = data.get(position).getPath();
                GlideLoader.with(mContext).load(imagePath).asBitmap().
                        diskCacheStrategy(0).into(holder.imgQueue);
            } else {
                String thumbPath = data.get(position).getmThumbPath();
                GlideLoader.with(mContext).load(thumbPath).asBitmap().diskCacheStrategy(0).into(holder.imgQueue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Clears only the memory cache of the ImageLoader given to the constructor.
     */
    public void clearCache() {
        mImageLoader.clearMemoryCache();
    }

    /**
     * Empties the rows without touching the image cache, mapList or chooseMap.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Linear search of mapList by path that returns the 0-based pick order, or -1 when the path is
     * absent. Each map must hold a non-null "key", since toString is called on it.
     */
    private int indexOfSelected(String path) {
        for (int i = 0; i < mapList.size(); i++) {
            if (path.equals(mapList.get(i).get("key").toString()))
                return i;
        }
        return -1;
    }

    /**
     * Holds a row's child views in the convertView tag so a rebind skips findViewById.
     */
    private static class ViewHolder {
        FrameLayout layoutBottom;
        TextView tvFilesize;
        TextView tvDuration;
        ImageView imgQueue;
        TextView textChoose;
        View selectView;
    }

}
