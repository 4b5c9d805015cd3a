/*
 * Wraps a list of image paths for EventBus; the getter returns the same list object the
 * constructor received.
 */
package net.cylalix.app.imageselect;

import java.util.ArrayList;

/**
 * EventBus事件：在图片预览里选定了这些图片（路径）
 */
public class PreviewImgsEvent {

    private final ArrayList<String> arrayList;

    public PreviewImgsEvent(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }

    public ArrayList<String> getArrayList() {
        return arrayList;
    }
}
