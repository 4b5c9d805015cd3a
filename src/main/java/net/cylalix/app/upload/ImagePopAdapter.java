/*
 * Binds the folder list of a picker popup, one row per LocalMediaFolder, with a cover from its
 * first item and a name showing the item count. Selection lives in the folders themselves. A tap
 * clears every checked flag, checks the tapped folder, redraws all rows and then reports that
 * folder to the optional FolderChange listener. The click handler works on the same list passed to
 * the adapter.
 */
package net.cylalix.app.upload;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.upload.loadhelper.LocalMediaFolder;

/**
 * 文件夹弹窗的一行：封面、名称和个数、选中标记；点一行即选中它并回调
 */
public class ImagePopAdapter extends BaseQuickAdapter<LocalMediaFolder, BaseViewHolder> {

    private final Context context;

    public ImagePopAdapter(ArrayList<LocalMediaFolder> folders, ImagePopupWindow.FolderChange listener, Context context) {
        super(R.layout.image_pop_item, folders);
        this.context = context;
        // Single choice: only one folder is left checked after a tap. notifyDataSetChanged is
        // needed because the previously checked row changes too.
        setOnItemClickListener((adapter, view, position) -> {
            for (LocalMediaFolder folder : folders) {
                folder.setChecked(false);
            }
            folders.get(position).setChecked(true);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onFolderItemInteraction(folders.get(position));
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalMediaFolder folder) {
        // Shows, for example, "Camera（12）" with full-width brackets. The check mark's visibility
        // follows isChecked.
        helper.setText(R.id.tv_folder_name, folder.getName() + "（" + folder.getImages().size() + "）")
                .setGone(R.id.iv_checked, folder.isChecked());
        // An empty folder gets no cover load, which avoids calling get(0) on an empty list.
        if (!folder.getImages().isEmpty()) {
            GlideLoader.with(context).load(folder.getImages().get(0).getPath()).centerCrop()
                    .into((ImageView) helper.getView(R.id.iv_cover));
        }
    }
}
