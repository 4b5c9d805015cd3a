package com.qiniu.pili.droid.shortvideo;

/**
 * Stands for the Qiniu short-video SDK's save listener (not served): progress as a fraction 0..1,
 * then success with the output path, failure or cancel.
 */
public interface PLVideoSaveListener {

    void onSaveVideoSuccess(String path);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
