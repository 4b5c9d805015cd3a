/*
 * Binds a mixed list of folders (item type 1) and files (item type 2) for a file picker and
 * handles taps on both. Tapping a folder asks the hosting FileManageActivityV6 to open it. Tapping
 * a file toggles its selection after checking a count limit and a total-size limit, which are
 * static fields of FileManageActivity and FileManageActivityV6. Selected paths live in the shared
 * static FileManageActivity.pathList, and each toggle is posted on the default EventBus before the
 * row is redrawn.
 */
package net.cylalix.app.upload.filemanager.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.ui.FileManageActivityV6;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.Resources;
import net.cylalix.app.upload.filemanager.FileManageActivity;
import net.cylalix.app.upload.filemanager.model.FileChooseEvent;
import net.cylalix.app.upload.loadhelper.LocalMedia;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.WorkExtraUtil;

import org.greenrobot.eventbus.EventBus;

public class LocalFileAdapter extends BaseMultiItemQuickAdapter<LocalMedia, BaseViewHolder>
        implements BaseQuickAdapter.OnItemClickListener {

    public static final String QQ_IMAGE_PATH = "/tencent/QQ_Images/";
    public static final String QQ_FILE_PATH = "/tencent/QQfile_recv/";
    public static final String WX_IAMGE_PATH = "/tencent/MicroMsg/WeiXin/";
    public static final String WX_FILE_PATH = "/tencent/MicroMsg/Download/";

    /**
     * MIME types, grouped as images, video, audio, documents and archives.
     */
    public static final String[] FILE_TYPE = {
            "image/bmp", "image/jpeg", "image/png",
            "video/3gpp", "video/x-ms-asf", "video/x-msvideo", "video/vnd.mpegurl", "video/x-m4v", "video/quicktime", "video/mp4", "video/mpeg",
            "audio/x-mpegurl", "audio/mp4a-latm", "audio/x-mpeg", "audio/mpeg", "audio/ogg", "audio/x-wav", "audio/x-ms-wma",
            "application/msword", "application/pdf", "application/vnd.ms-powerpoint", "text/plain", "application/vnd.ms-works",
            "application/x-gtar", "application/x-gzip", "application/x-compress",
            "application/zip"};

    public static final String[] FREQUENCE_EXT = {".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx",
            ".mp3", ".mp4", ".avi",
            ".pdf", ".png", ".bmp", ".gif", ".jpg", ".jpeg", ".image", ".txt", ".html", ".tir", ".url", ".zip"};

    private int pos;

    /**
     * The pattern puts the AM/PM marker before a 12-hour hour.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd ahh:mm");

    /**
     * Type 1 uses the folder layout and type 2 the file layout; convert and onItemClick rely on
     * these same numbers.
     */
    public LocalFileAdapter(List<LocalMedia> list) {
        super(list);
        addItemType(1, R.layout.adapter_file_manage_one_item);
        addItemType(2, R.layout.adapter_file_manage_two_item);
        setOnItemClickListener(this);
    }

    /**
     * pos is stored but never read.
     */
    public LocalFileAdapter(List<LocalMedia> list, int pos) {
        super(list);
        addItemType(1, R.layout.adapter_file_manage_one_item);
        addItemType(2, R.layout.adapter_file_manage_two_item);
        setOnItemClickListener(this);
        this.pos = pos;
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalMedia item) {
        // The switch has no default case, so a row of any other type is left unbound.
        switch (helper.getItemViewType()) {
            case 1:

                // Folders always show the fixed folder icon. The divider call passes false only at
                // adapter position 0.
                helper.setImageResource(R.id.image, R.drawable.rc_resources_folder_icon)
                        .setText(R.id.title, item.title)
                        .setGone(R.id.line, helper.getAdapterPosition()!=0);


                break;
            case 2:
                helper.setText(R.id.title, "" + item.title)
                        .setChecked(R.id.checkbox, item.choose);
                int icon;
                if (EmptyUtils.isEmpty(item.getPath())) {
                    icon = Resources.getResourceIcon("");
                } else {
                    // The extension is the text after the last dot, so /sdcard/a.pdf gives pdf.
                    // With no dot, lastIndexOf returns -1 and the whole path is passed.
                    icon = Resources.getResourceIcon(item.getPath().substring(item.getPath().lastIndexOf(".") + 1));
                }

                // Images show a Glide thumbnail of the file itself and fall back to a default
                // drawable if loading fails.
                if (icon == R.drawable.icon_work_extra_image) {
                    ImageView iconView = helper.getView(R.id.icon);
                    GlideLoader.with(mContext)
                            .load(item.getPath())
                            .error(R.drawable.icon_image_default)
                            .into(iconView);
                } else {
                    helper.setImageResource(R.id.icon, icon);
                }
                // modifyDate is multiplied by 1000 because the formatter takes milliseconds, so
                // the field holds seconds.
                helper
                        .setText(R.id.time, format.format(item.modifyDate * 1000L))
                        .setText(R.id.size, FileUtil.formatFileSize(item.fileSize))
                        .setGone(R.id.line, helper.getAdapterPosition()!=0);
                break;
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        LocalMedia item = mData.get(position);

        // The context is cast to FileManageActivityV6, so the adapter must be hosted by that
        // activity.
        if (item.itemType == 1) {
            ((FileManageActivityV6) mContext).showNext(FileManageActivityV6.POS_RESOURCE, item.getPath(), item.title);
        } else {

            // Only new selections are limited. The count adds local paths, resourcesBeans and
            // resInfos, and the tap is refused when the total equals limit, for example limit 9
            // with 5+2+2 already chosen.
            if (!item.choose&&(FileManageActivity.pathList.size()+ FileManageActivityV6.resourcesBeans.size()+FileManageActivityV6.resInfos.size()) == FileManageActivity.limit) {
                ToastUtil.showToast(mContext, "最多选择" + FileManageActivity.limit + "个文件");
                return;
            }
            // A maxLength of 0 or less turns this check off. For example, 8 MB already chosen plus
            // a 3 MB file against a 10 MB limit is refused.
            if (!item.choose&&FileManageActivity.maxLength > 0&&getAllLeng(item.getPath())> FileManageActivity.maxLength){
                ToastUtil.showToast(mContext, "文件大小超出限制，最大支持" + WorkExtraUtil.formatFileSizeNoPoint(FileManageActivity.maxLength));
                return;
            }

            if (item.choose) {
                FileManageActivity.pathList.remove(item.getPath());
                item.choose = false;
            } else {
                FileManageActivity.pathList.add(item.getPath());
                item.choose = true;

            }
            // A FileChooseEvent goes out first, then a bare string event. notifyItemChanged
            // rebinds the row so the checkbox shows the new state.
            EventBus.getDefault().post(new FileChooseEvent(item.choose, item.getPath()));
            EventBus.getDefault().post("FileManageActivity");
            notifyItemChanged(position);
        }


    }

    /**
     * Sums the on-disk sizes of every path in pathList plus currentPath. Files that no longer
     * exist add nothing.
     */
    public long getAllLeng(String currentPath) {

        long allLength = 0L;
        if (EmptyUtils.isNotEmpty(FileManageActivity.pathList)) {
            for (String path : FileManageActivity.pathList) {
                File f= new File(path);
                if(f.exists()){
                    allLength = allLength + f.length();
                }
            }
        }

        File f=new File(currentPath);
        if(f.exists()){
            allLength = allLength + f.length();
        }

        return allLength;
    }
}
