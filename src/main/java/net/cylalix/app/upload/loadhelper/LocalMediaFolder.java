/*
 * Groups LocalMedia items under a display name. The list is created once and returned directly, so
 * callers fill it through getImages.
 */
package net.cylalix.app.upload.loadhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个文件夹里的图片和视频
 */
public class LocalMediaFolder {

    private final String name;
    private final List<LocalMedia> images = new ArrayList<>();
    /**
     * checked is a plain flag that nothing inside this type acts on.
     */
    private boolean checked;

    public LocalMediaFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<LocalMedia> getImages() {
        return images;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
