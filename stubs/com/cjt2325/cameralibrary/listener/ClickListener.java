// Stand-in for the CJT2325 CameraView library's button callback (com.cjt2325.cameralibrary.listener.ClickListener):
// only what this app calls.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
