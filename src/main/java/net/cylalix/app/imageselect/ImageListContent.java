/*
 * Static lists shared by the picker and preview screens: every image in display order, and the
 * selected ones, matched by path rather than by object identity.
 */
package net.cylalix.app.imageselect;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择页面和预览页面共用的图片列表、已选列表
 */
public class ImageListContent {

    public static final List<ImageItem> IMAGES = new ArrayList<>();

    public static final List<ImageItem> SELECTED_IMAGES = new ArrayList<>();

    /** 已选满时置位，由选择页面提示后复位 */
    public static boolean bReachMaxNumber = false;

    public static void clear() {
        IMAGES.clear();
        SELECTED_IMAGES.clear();
        bReachMaxNumber = false;
    }

    /**
     * 插到列表的index处（如拍照入口之后），列表不够长时加在末尾
     */
    public static void addSortItem(ImageItem item, int index) {
        // The index is clamped: with 3 images, index 5 appends at position 3 instead of throwing.
        IMAGES.add(Math.min(index, IMAGES.size()), item);
    }

    public static boolean isImageSelected(ImageItem item) {
        return indexOfSelected(item) != -1;
    }

    /**
     * 已选则取消，未选则选上（按路径判断）
     */
    public static void toggleImageSelected(ImageItem item) {
        // Matching by path means a different ImageItem with the same path toggles the existing
        // entry off, so this method never adds the same path twice.
        int index = indexOfSelected(item);
        if (index != -1) {
            SELECTED_IMAGES.remove(index);
        } else {
            SELECTED_IMAGES.add(item);
        }
    }

    private static int indexOfSelected(ImageItem item) {
        for (int i = 0; i < SELECTED_IMAGES.size(); i++) {
            if (TextUtils.equals(SELECTED_IMAGES.get(i).path, item.path)) {
                return i;
            }
        }
        return -1;
    }
}
