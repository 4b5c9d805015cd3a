/*
 * Implemented by the host to handle taps on image items, including the camera entry.
 */
package net.cylalix.app.imageselect;

/**
 * 图片列表的回调：点了一张图片（或拍照入口）
 */
public interface OnImageRecyclerViewInteractionListener {

    void onImageItemInteraction(ImageItem item);
}
