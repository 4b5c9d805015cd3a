/*
 * Binds grid cells for local images and videos, comparing each one by path against a shared list
 * of selected media. The list belongs to the caller, and binding writes back into it. Each bind
 * registers the check-box and thumbnail click targets and shows the selection number and tint.
 * Video cells get a duration label instead of a check box. The thumbnail is loaded through
 * GlideLoader.
 */
package net.cylalix.app.upload;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.upload.loadhelper.LocalMedia;
import net.cylalix.app.upload.loadhelper.PictureMimeType;

public class ImageVideoAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {
  
    private final Context context;
    private final List<LocalMedia> selectImages;
    /**
     * Fixed values; selectMode is never read here, and is_checked_num enables renumbering in
     * subSelectPosition.
     */
    private final int selectMode = 2;
    private final boolean is_checked_num=true;
    
    public ImageVideoAdapter(Context context,
                             List<LocalMedia> selectImages,int layoutId) {
        super(layoutId);
        this.context = context;
        this.selectImages = selectImages;
    }

    @Override
    protected void convert(BaseViewHolder helper,
                           LocalMedia imageBean) {
        helper.addOnClickListener(R.id.ll_check);
        helper.addOnClickListener(R.id.iv_picture);
        // Stores the adapter position on the bean so notifyCheckChanged can copy it into the
        // selected list's entry.
        imageBean.position= helper.getAdapterPosition();
        String path = imageBean.getPath();
        notifyCheckChanged(helper,imageBean);
        selectImage(helper,isSelected(imageBean),false);
        int pictureType = PictureMimeType.isPictureType(imageBean.getPictureType());
        // type 2 is video: videos show a duration instead of a check box
        helper.setGone(R.id.ll_check, pictureType != PictureMimeType.ofVideo());

            // Runs for every cell, but the label carrying the icon is shown only for videos.
            Drawable drawableLeft = ContextCompat.getDrawable(context, R.drawable.video_icon);
            TextView textView = helper.getView(R.id.tv_duration);
            modifyTextViewDrawable(textView, drawableLeft, 0);
            helper.setGone(R.id.tv_duration, pictureType == PictureMimeType.ofVideo())
                    .setText(R.id.tv_duration, DateUtils.timeParse(imageBean.getDuration()));
        GlideLoader.with(context)
                .asBitmap()
                .load(path)
                .thumbnail(0.1f)
                .override(160, 160)
                .placeholder(R.drawable.image_placeholder)
                .centerCrop().into((ImageView) helper.getView(R.id.iv_picture));
    }

    public void modifyTextViewDrawable(TextView v, Drawable drawable, int gravity) {
        // setCompoundDrawables does not size the drawable itself, so bounds must be set to its
        // minimum size or it draws at zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // gravity 0 is left, 1 top, 2 right; any other value puts the drawable at the bottom.
        if (gravity == 0) {
            v.setCompoundDrawables(drawable, null, null, null);

        } else if (gravity == 1) {
            v.setCompoundDrawables(null, drawable, null, null);

        } else if (gravity == 2) {
            v.setCompoundDrawables(null, null, drawable, null);
        } else {
            v.setCompoundDrawables(null, null, null, drawable);
        }

    }


    /**
     * A linear scan matching by path, not by object identity, so a freshly loaded LocalMedia still
     * matches its selected copy.
     */
    public boolean isSelected(LocalMedia image) {
        for (LocalMedia media : selectImages) {
            if (media.getPath().equals(image.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * set image number
     */
    private void notifyCheckChanged(BaseViewHolder helper,LocalMedia imageBean) {
        // Clearing first stops a recycled view from keeping the previous cell's number.
        helper.setText(R.id.check, "");
        for (LocalMedia media : selectImages) {
            if (media.getPath().equals(imageBean.getPath())) {
                // The selected entry holds the number, and the displayed item copies it, while the
                // adapter position is copied the other way.
                imageBean.setNum(media.getNum());
                media.setPosition(imageBean.getPosition());
                helper.setText(R.id.check, String.valueOf(imageBean.getNum()));
            }
        }
    }

    /**
     * Renumbers the selection 1..n in list order; if selection [A=1, B=2, C=3] loses B, A stays 1
     * and C becomes 2, and the row at each item's stored position is redrawn.
     */
    private void subSelectPosition() {
        if (is_checked_num) {
            int size = selectImages.size();
            for (int index = 0; index < size; index++) {
                LocalMedia item = selectImages.get(index);
                item.setNum(index + 1);
                notifyItemChanged( item.position);
            }
        }
    }

  
    /**
     * 选择按钮更新
     */
    public void selectImage(BaseViewHolder helper,boolean isChecked, boolean isAnim) {

    	// The overlay uses SRC_ATOP, so only the thumbnail's opaque pixels are tinted; isAnim has
    	// no effect here.
    	helper.getView(R.id.check).setSelected(isChecked);
        if (isChecked) {
            ((ImageView) helper.getView(R.id.iv_picture)).setColorFilter(ContextCompat.getColor(context, R.color.image_overlay_true), PorterDuff.Mode.SRC_ATOP);
            helper.getView(R.id.check).setBackgroundResource(R.drawable.bg_image_selector_checked);
        } else {
            ((ImageView) helper.getView(R.id.iv_picture)).setColorFilter(ContextCompat.getColor(context, R.color.image_overlay_false), PorterDuff.Mode.SRC_ATOP);
            helper.getView(R.id.check).setBackgroundResource(R.drawable.image_unchecked);
        }
    }

    
}
