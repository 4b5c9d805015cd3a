// Stand-in for the CJT2325 CameraView camera widget (com.cjt2325.cameralibrary.JCameraView, in the form this app
// used): a plain camera screen on android.hardware.Camera and MediaRecorder with the members this app calls.
// Buttons: 关闭 (left listener), 拍照, 录像/停止, 相册 (right listener); after a photo: 重拍, 编辑, 确定.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;

public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {

    /** features的两位：可拍照、可录像 */
    private static final int FEATURE_CAPTURE = 0x1;
    private static final int FEATURE_RECORD = 0x2;

    private final SurfaceView surfaceView;
    private final ImageView photoView;
    private final LinearLayout cameraBar;
    private final LinearLayout photoBar;
    private final Button captureButton;
    private final Button recordButton;

    private String saveVideoPath;
    private int mediaQuality;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    private Camera camera;
    private MediaRecorder recorder;
    private String videoPath;
    private Bitmap photo;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        photoView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setVisibility(GONE);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        cameraBar = bar(context);
        button(cameraBar, "关闭", v -> {
            if (leftClickListener != null) {
                leftClickListener.onClick();
            }
        });
        captureButton = button(cameraBar, "拍照", v -> capture());
        // The library's widget takes a photo on a tap of its single capture button and records
        // while that button is held; this stub records with a separate button that toggles on each
        // tap.
        recordButton = button(cameraBar, "录像", v -> {
            if (recorder == null) {
                startRecord();
            } else {
                stopRecord();
            }
        });
        button(cameraBar, "相册", v -> {
            if (rightClickListener != null) {
                rightClickListener.onClick();
            }
        });
        photoBar = bar(context);
        photoBar.setVisibility(GONE);
        button(photoBar, "重拍", v -> showCamera());
        button(photoBar, "编辑", v -> {
            if (jCameraListener != null) {
                jCameraListener.editPhoto(photo);
            }
        });
        button(photoBar, "确定", v -> {
            if (jCameraListener != null) {
                jCameraListener.captureSuccess(photo);
            }
        });
    }

    private LinearLayout bar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(bar, params);
        return bar;
    }

    private Button button(LinearLayout bar, String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button);
        return button;
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
        new File(path).mkdirs();
    }

    /** 0x101只拍照，0x102只录像，0x103两者都可 */
    public void setFeatures(int features) {
        captureButton.setVisibility((features & FEATURE_CAPTURE) != 0 ? VISIBLE : GONE);
        recordButton.setVisibility((features & FEATURE_RECORD) != 0 ? VISIBLE : GONE);
    }

    /** 录像的码率 */
    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightClickListener = listener;
    }

    /** 打开相机；从编辑回来时仍显示拍好的照片 */
    public void onResume(boolean fromEdit) {
        if (!fromEdit) {
            showCamera();
        }
        if (camera == null) {
            try {
                // Camera.open() with no id opens the first back-facing camera; this stub has no
                // button to switch to the front camera and no flash button, both of which the
                // library's widget shows.
                camera = Camera.open();
                startPreview();
            } catch (RuntimeException e) {
                // 没有相机或还没有相机权限，下次onResume再打开
                camera = null;
            }
        }
    }

    /** 停止录像并释放相机；去编辑时保留拍好的照片 */
    public void onPause(boolean toEdit) {
        if (recorder != null) {
            stopRecord();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (!toEdit) {
            showCamera();
        }
    }

    private void startPreview() {
        if (camera != null && surfaceView.getHolder().getSurface() != null
                && surfaceView.getHolder().getSurface().isValid()) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showCamera() {
        photo = null;
        photoView.setVisibility(GONE);
        photoBar.setVisibility(GONE);
        cameraBar.setVisibility(VISIBLE);
    }

    private void capture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            photo = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (photo == null) {
                // 相机没给出照片，留在拍摄界面
                return;
            }
            photoView.setImageBitmap(photo);
            photoView.setVisibility(VISIBLE);
            cameraBar.setVisibility(GONE);
            photoBar.setVisibility(VISIBLE);
        });
    }

    private void startRecord() {
        if (camera == null) {
            return;
        }
        videoPath = saveVideoPath + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
        recorder = new MediaRecorder();
        try {
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (mediaQuality > 0) {
                recorder.setVideoEncodingBitRate(mediaQuality);
            }
            recorder.setOutputFile(videoPath);
            recorder.prepare();
            recorder.start();
            recordButton.setText("停止");
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    private void stopRecord() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        camera.lock();
        recordButton.setText("录像");
        Bitmap firstFrame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            firstFrame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (firstFrame == null) {
            // 没录成或读不出第一帧：丢掉文件，不算录好
            new File(videoPath).delete();
            return;
        }
        if (jCameraListener != null) {
            jCameraListener.recordSuccess(videoPath, firstFrame);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
