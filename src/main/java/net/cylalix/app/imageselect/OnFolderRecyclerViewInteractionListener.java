/*
 * Implemented by the host to learn of folder picks and the popup showing.
 */
package net.cylalix.app.imageselect;

/**
 * 文件夹弹窗的回调：选中了一个文件夹、弹窗显示出来
 */
public interface OnFolderRecyclerViewInteractionListener {

    void onFolderItemInteraction(FolderItem item);

    void onPopWindowShow();
}
