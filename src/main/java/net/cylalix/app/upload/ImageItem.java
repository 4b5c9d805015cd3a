/*
 * Holds what the video picker and recording screens know about one local video: path, size,
 * dimensions, duration, thumbnail path and selection state. It is a plain bean passed between
 * screens inside an Intent, so every field must stay serializable.
 */
package net.cylalix.app.upload;

import java.io.Serializable;

/**
 * 本地视频（选择视频、录像页面用），经Intent传递
 */
public class ImageItem implements Serializable {

    /**
     * Fixed so that an instance serialized by one build can still be read after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String subtitle;
    private String path;
    /** 2：视频 */
    private int type;
    /** 时长（毫秒） */
    private long duration;
    private long fileSize;
    private int width;
    private int height;
    private boolean selected;
    private String mThumbPath;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getmThumbPath() {
        return mThumbPath;
    }

    public void setmThumbPath(String mThumbPath) {
        this.mThumbPath = mThumbPath;
    }
}
