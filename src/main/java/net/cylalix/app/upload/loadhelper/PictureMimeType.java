/*
 * Maps MIME strings to two integer codes, 1 for images and 2 for videos. LocalMediaLoader uses
 * these codes both for its type filter and for each item's mimeType.
 */
package net.cylalix.app.upload.loadhelper;

import android.text.TextUtils;

/**
 * 按MIME类型区分图片和视频
 */
public class PictureMimeType {

    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static int ofVideo() {
        return TYPE_VIDEO;
    }

    /**
     * "video/*"为视频，其他（包括空）按图片算
     */
    public static int isPictureType(String pictureType) {
        if (!TextUtils.isEmpty(pictureType) && pictureType.startsWith("video")) {
            return TYPE_VIDEO;
        }
        return TYPE_IMAGE;
    }

    /**
     * 两个MIME类型同为图片或同为视频
     */
    public static boolean mimeToEqual(String pictureType1, String pictureType2) {
        // Two empty or null types compare equal, since both count as images.
        return isPictureType(pictureType1) == isPictureType(pictureType2);
    }
}
