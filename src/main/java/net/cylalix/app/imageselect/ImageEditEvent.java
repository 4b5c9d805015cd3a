/*
 * Carries the path of an edited image and the path of its newly saved copy to EventBus
 * subscribers.
 */
package net.cylalix.app.imageselect;

/**
 * EventBus事件：图片编辑（涂鸦）后另存为新文件
 */
public class ImageEditEvent {

    /** 原图路径 */
    public String srcImgPath;
    /** 编辑后的图片路径 */
    public String doodleImgPath;

    public ImageEditEvent(String srcImgPath, String doodleImgPath) {
        this.srcImgPath = srcImgPath;
        this.doodleImgPath = doodleImgPath;
    }
}
