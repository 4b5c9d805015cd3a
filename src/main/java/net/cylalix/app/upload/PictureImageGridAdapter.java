/*
 * Declares the callback interface through which a media grid reports taking a photo, selection
 * changes, item taps and folder switches back to its screen.
 */
package net.cylalix.app.upload;

import java.util.List;

import net.cylalix.app.upload.loadhelper.LocalMedia;
import net.cylalix.app.upload.loadhelper.LocalMediaFolder;

/**
 * 图片视频网格的回调（网格本身是ImageVideoAdapter）
 */
public class PictureImageGridAdapter {

    public interface OnPhotoSelectChangedListener {
        /** 拍照入口 */
        void onTakePhoto();

        /** 已选列表变了 */
        void onChange(List<LocalMedia> selectImages);

        /** 点了一项 */
        void onPictureClick(LocalMedia media, int position);

        /** 换了文件夹 */
        void OnFolderChange(LocalMediaFolder folder);
    }
}
