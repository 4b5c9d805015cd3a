/*
 * Adapter for the thumbnail strip of an image preview. It loads each ImageItem's path with Glide,
 * cropped to fill. The row whose adapter position equals selectedIndex gets its frame marked
 * selected. Paths ending in ".gif" in any case, such as "a.GIF", load as animated GIFs.
 */
package net.cylalix.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.imageselect.ImageItem;

/**
 * 图片预览Adapter
 */
public class ImagePreviewAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {

    private final Context context;
    /**
     * Adapter position of the highlighted thumbnail. It starts at the position passed to the
     * constructor.
     */
    private int selectedIndex;

    public ImagePreviewAdapter(Context context, int resId, List<ImageItem> imageItems, int currentPosition) {
        super(resId, imageItems);
        this.context = context;
        selectedIndex = currentPosition;
    }

    public void setSelectIndex(int position) {
        selectedIndex = position;
        // Every row is rebound, because both the old and the new selected row must update their
        // frame state.
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, ImageItem imageItem) {
        View frame = viewHolder.getView(R.id.frame);
        int adapterPosition = viewHolder.getAdapterPosition();
        // Compared with the holder's current adapter position, so the highlight follows the item's
        // position and not the data object.
        frame.setSelected(selectedIndex == adapterPosition);
        ImageView imageView = viewHolder.getView(R.id.iv_thumb);
        String path = imageItem.path;
        if (!TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif")) {
            GlideLoader.with(context).load(path).asGif()
                    .centerCrop()
                    .diskCacheStrategy(2)
                    .into(imageView);
        } else {
            GlideLoader.with(context)
                    .load(path)
                    .centerCrop()
                    .into(imageView);
        }
    }
}
