/*
 * The constructor fields describe the media item, while the public fields are filled in afterwards
 * by the code that builds each list. getItemType exposes itemType so a multi-type adapter can pick
 * a row layout.
 */
package net.cylalix.app.upload.loadhelper;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 本地图片、视频或文件（图片视频选择、本地文件列表用）
 */
public class LocalMedia implements MultiItemEntity {

    private String path;
    /** 时长（毫秒） */
    private long duration;
    /**
     * Holds the PictureMimeType code from LocalMediaLoader, 1 for image and 2 for video, while
     * file-list rows pass 0. This type has no getter for it.
     */
    private int mimeType;
    /** MIME类型，如"image/jpeg"、"video/mp4" */
    private String pictureType;
    /** 已选中时的序号，从1起 */
    private int num;

    /** 在列表中的位置 */
    public int position;
    public long fileSize;
    public String title;
    /** 修改时间（秒） */
    public long modifyDate;
    public boolean choose;
    /** 列表中的类型：1文件夹，2文件 */
    public int itemType;

    public LocalMedia(String path, long duration, int mimeType, String pictureType) {
        this.path = path;
        this.duration = duration;
        this.mimeType = mimeType;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public String getPictureType() {
        return pictureType;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
