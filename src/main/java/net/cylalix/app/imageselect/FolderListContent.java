/*
 * Keeps the folder list and the selected index as static state shared by the selection screens;
 * clear empties the list and points the index back at the first folder.
 */
package net.cylalix.app.imageselect;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择页面的文件夹列表和当前选中的文件夹
 */
public class FolderListContent {

    public static final List<FolderItem> FOLDERS = new ArrayList<>();

    public static int selectedFolderIndex;

    public static void clear() {
        FOLDERS.clear();
        selectedFolderIndex = 0;
    }

    public static void addItem(FolderItem item) {
        FOLDERS.add(item);
    }

    /**
     * 按路径找文件夹，没有时为null
     */
    public static FolderItem getItem(String path) {
        for (FolderItem item : FOLDERS) {
            if (TextUtils.equals(item.path, path)) {
                return item;
            }
        }
        return null;
    }

    public static FolderItem getSelectedFolder() {
        // Throws if the list is empty or the index is out of range, so folders must be added
        // before the selection is read.
        return FOLDERS.get(selectedFolderIndex);
    }
}
