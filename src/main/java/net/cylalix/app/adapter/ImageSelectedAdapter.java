package net.cylalix.app.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.imageselect.ImageItem;
import net.cylalix.app.imageselect.ImageListContent;
import net.cylalix.app.utils.EmptyUtils;

/**
 * Image picker grid. Each cell is a square one third of the screen width. A camera item shows a
 * camera icon and no check badge. Other items show their 1-based order in
 * ImageListContent.SELECTED_IMAGES, or an unchecked background when not selected. Taps on the
 * select area and on the image are forwarded as child clicks.
 */
public class ImageSelectedAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {

    public ImageSelectedAdapter(int layoutResId, List<ImageItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageItem item) {
        ImageView img = helper.getView(R.id.image);
        TextView imageChecked = helper.getView(R.id.image_checked);
        // Each bind writes the holder's adapter position back into the item, so the item records
        // where it was last shown.
        item.pos = helper.getAdapterPosition();
        // For example, a 1080 px wide screen gives 360 px square cells, three per row.
        int wh = (mContext.getResources().getDisplayMetrics().widthPixels / 3);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wh, wh);
        img.setLayoutParams(params);

        if (!EmptyUtils.isEmpty(item.path)&&item.path.toLowerCase().endsWith(".gif")){
            GlideLoader.with(mContext).asGif().load(item.path).diskCacheStrategy(3).into(img);
        }else {
            GlideLoader.with(mContext).load(item.path).into(img);
        }
        //区域选中监听事件
        helper.addOnClickListener(R.id.select_area);
        //图片点击监听事件
        helper.addOnClickListener(R.id.image);
        //判断是否选择了拍照功能
        if (item.isCamera()) {
            // For a camera item this load replaces the path load started above.
            GlideLoader.with(mContext).load(R.drawable.article_btn_camera).into(img);
            imageChecked.setVisibility(View.GONE);
        } else {
            imageChecked.setVisibility(View.VISIBLE);
            // The badge number is the item's order in the shared selection list. The third
            // selected image has index 2 and shows "3".
            int index = indexOfSelected(item.path);
            if (index == -1) {//不存在
                imageChecked.setText("");
                imageChecked.setBackgroundResource(R.drawable.image_unchecked);
            } else {
                imageChecked.setBackgroundResource(R.drawable.bg_image_selector_checked);
                imageChecked.setText(String.valueOf(index + 1));
            }
        }
    }

    /**
     * Linear scan by path equality that returns the first match, or -1. The argument must be
     * non-null, because equals is called on it.
     */
    private int indexOfSelected(String path) {
        for (int i = 0; i < ImageListContent.SELECTED_IMAGES.size(); i++) {
            if (path.equals(ImageListContent.SELECTED_IMAGES.get(i).path)) {
                return i;
            }

        }

        return -1;
    }

}
