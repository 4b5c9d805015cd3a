// Stand-in for the CJT2325 CameraView library's result callback (com.cjt2325.cameralibrary.listener.JCameraListener,
// in the form this app used, with editPhoto): only what this app calls.
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    /** 拍好的照片被确认 */
    void captureSuccess(Bitmap bitmap);

    /** 录好的视频：文件路径和第一帧 */
    void recordSuccess(String url, Bitmap firstFrame);

    /** 拍好的照片要编辑 */
    void editPhoto(Bitmap bitmap);
}
