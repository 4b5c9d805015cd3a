/*
 * Describes one image by name, path, time and file size, plus its list position and a reload
 * state.
 */
package net.cylalix.app.imageselect;

import android.text.TextUtils;

/**
 * 图片选择、预览中的一张图片；没有路径的一项是拍照入口
 */
public class ImageItem {
    public String name;
    public String path;
    public long time;
    public long filesize;
    /** 在列表中的位置 */
    public int pos;
    /** 1：预览页需要重新加载 */
    public int state;

    public ImageItem(String name, String path, long time, long filesize) {
        this.name = name;
        this.path = path;
        this.time = time;
        this.filesize = filesize;
    }

    /**
     * A null path and an empty path both count as the camera entry.
     */
    public boolean isCamera() {
        return TextUtils.isEmpty(path);
    }
}
