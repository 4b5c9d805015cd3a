/*
 * Lets the user take a photo or record a video with JCameraView, or pick images from the gallery,
 * and hands the outcome back to the calling screen through setResult. The result carries the
 * extras capturePath, fileType, firstFrame or urls. Each capture is saved on an AsyncTask while a
 * dialog is shown, and the screen then finishes. An edited photo is saved first and then opened in
 * ImagePreviewActivity; that screen's result, or a PreviewImgsEvent posted over EventBus, finishes
 * this one. In topic mode a captured photo leaves the screen open and sets no result. Camera
 * permission is checked last in onCreate, and a denial closes the screen.
 */
package net.cylalix.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.util.ArrayList;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.eyu.R;
import net.cylalix.app.imageselect.ImageItem;
import net.cylalix.app.imageselect.ImageListContent;
import net.cylalix.app.imageselect.PreviewImgsEvent;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.EventBusWrapper;
import net.cylalix.app.utils.FileUtils;
import net.cylalix.app.utils.UIHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拍照、录视频、编辑
 */
public class CameraActivity extends BaseActivity {
    private JCameraView jCameraView;
    /**
     * Set only by the launch extra; when it is false, photo and video captures close the screen
     * without setting a result.
     */
    private boolean isForResult = false;

    private static final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA,
    };
    /**
     * Selects the topic layout and feature set, and keeps the screen open after a photo capture.
     */
    private boolean topicShot;
    private JyUser jyUser;
    /**
     * Written on the AsyncTask's background thread in editPhoto. It is read on the main thread
     * afterwards, in onPostExecute and onActivityResult.
     */
    private String editPath;
    private String comeFrom;
    private int maxCount;

    /** 拍好的照片、视频或相册选的图按这个请求码交回调用的Activity */
    public static final int REQUEST_CAMERA = 39318;

    /**
     * Both launchers request a result under REQUEST_CAMERA. Neither sets come_from or max_count,
     * so those fall back to null and 9.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("forResult", true);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }
    public static void startCameraTopicMode(Activity activity){
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("topic_shot", true);
        intent.putExtra("forResult", true);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Set to true when the preview opens. onResume and onPause pass it to the camera view, and
     * onResume then clears it.
     */
    private boolean isEdit =false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isForResult = getIntent().getBooleanExtra("forResult", false);
        topicShot = getIntent().getBooleanExtra("topic_shot", false);
        comeFrom = getIntent().getStringExtra("come_from");
        maxCount = getIntent().getIntExtra("max_count", 9);//默认9
        setContentView(this.topicShot ? R.layout.activity_smallcamera_topic : R.layout.activity_smallcamera);
        EventBusWrapper.register(this);

        jyUser = EyuApplication.I.getJyUser();
        //设置视频保存路径
        jCameraView = findViewById(R.id.jcameraview);
        // Videos go into the same fixed subfolder, under the app's home directory when
        // notExternalStorageLegacy is set and under the external storage root otherwise.
        jCameraView.setSaveVideoPath(EyuApplication.notExternalStorageLegacy ? EyuApplication.homeFile.getPath() + File.separator + "whty"
                : Environment.getExternalStorageDirectory().getPath() + File.separator + "whty");
        jCameraView.setFeatures(this.topicShot ? 257 : 259);
        jCameraView.setMediaQuality(1600000);
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(final Bitmap bitmap) {
                // The dialog is shown and dismissed on the main thread around the background save.
                // A result is set only outside topic mode and only when one was requested; outside
                // topic mode the screen finishes whether or not a result was set.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        UIHelper.showDialog(CameraActivity.this);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        UIHelper.dismissdialog();
                        if(!topicShot)finish();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        String url = FileUtil.saveBitmap(bitmap);
                        if(!topicShot && isForResult){
                            Intent intent = new Intent();
                            intent.putExtra("capturePath", url);
                            intent.putExtra("fileType", "image");
                            setResult(RESULT_OK, intent);
                        }
                        return null;
                    }
                }.execute();
            }

            @Override
            public void recordSuccess(final String url, final Bitmap firstFrame) {
                // The video is already written by the camera view at url; only the first-frame
                // bitmap is saved here, and its path reaches onPostExecute.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        UIHelper.showDialog(CameraActivity.this);
                    }

                    @Override
                    protected void onPostExecute(final String firstFramePath) {
                        // The dialog is dismissed and the screen closed in every case; a result is
                        // set only when the screen was opened for one.
                        UIHelper.dismissdialog();
                        if (isForResult) {
                            Intent intent = new Intent();
                            intent.putExtra("capturePath", url);
                            intent.putExtra("firstFrame", firstFramePath);
                            intent.putExtra("fileType", "video");
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        return FileUtil.saveBitmap(firstFrame);
                    }
                }.execute();
            }

            @Override
            public void editPhoto(final Bitmap bitmap) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        UIHelper.showDialog(CameraActivity.this);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        UIHelper.dismissdialog();
                        // The preview is opened on the main thread once the photo is saved.
                        showCameraImg(editPath);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The preview must not open before this path is set, which is why it is
                        // opened only in onPostExecute.
                        editPath = FileUtil.saveBitmap(bitmap);
                        return null;
                    }
                }.execute();
            }
        });
        //左侧按钮点击事件
        jCameraView.setLeftClickListener(() -> finish());
        //右侧按钮点击事件
        jCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // The gallery opens without its own camera entry and with this screen's maxCount;
                // its result comes back under PICK_ALL_GALLARY.
                Intent intent = new Intent(CameraActivity.this, ImagesSelectorActivity.class);
                intent.putExtra("show_camera", false);
                intent.putExtra("max_count", maxCount);
                intent.putExtra("come_from", "from_jcamera");
                startActivityForResult(intent, PICK_ALL_GALLARY);
            }
        });

        // The check runs after the camera view is set up. The success hook is empty, so the camera
        // simply stays usable; the failure hook closes the screen.
        checkPermissions(PERMISSION_REQUESTCODE_CAMERA_SAN, PERMISSIONS_CAMERA);
    }

    @Override
    protected void onRequestPermissionsFailed(int permsRequestCode, int[] grantResults) {
        // Only the camera request code closes the screen; failures for any other code are ignored.
        switch (permsRequestCode) {
            case PERMISSION_REQUESTCODE_CAMERA_SAN://相机
                finish();
                break;
        }
    }

    @Override
    protected void onRequestPermissionsSuccess(boolean traversePerms, int permsRequestCode) {
    }

    private void showCameraImg(String file) {
        // The shared static selection is cleared and then holds only this photo, so the preview
        // shows just it. If the file does not exist, nothing opens and the camera stays.
        ImageListContent.SELECTED_IMAGES.clear();
        File mFile = new File(file);
        if (FileUtils.isFileExists(mFile)) {
            isEdit = true;
            ImageItem item = new ImageItem(mFile.getName(), mFile.getAbsolutePath(), System.currentTimeMillis(),mFile.length());
            ImageListContent.SELECTED_IMAGES.add(item);
            Intent previewIntent = new Intent(this, ImagePreviewActivity.class);
            previewIntent.putExtra("selected", true);
            previewIntent.putExtra("come_from", comeFrom);
            previewIntent.putExtra("from_Jcamera", true);
            previewIntent.putExtra("original", false);
            startActivityForResult(previewIntent, EDIT_CODE);
        }
    }

    /**
     * These codes sit next to REQUEST_CAMERA and tell this screen's own sub-screens apart in
     * onActivityResult.
     */
    private static final int PICK_ALL_GALLARY = 39319;
    private static final int EDIT_CODE = 39321;
    private static final int CROP_CODE = 39320;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the preview has already sent the image, as flagged by isSended, the screen only
        // finishes. Otherwise it returns the doodle path, or editPath when that is empty. A result
        // other than RESULT_OK leaves the camera open.
        if (requestCode == EDIT_CODE) {
            if (resultCode == RESULT_OK) {
                String doodlePath = data.getStringExtra("doodlePath");
                if (!data.getBooleanExtra("isSended",false)) {
                    Intent intent = new Intent();
                    intent.putExtra("capturePath", TextUtils.isEmpty(doodlePath) ? editPath :doodlePath);
                    intent.putExtra("fileType", "image");
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        } else if (requestCode == CROP_CODE) {
            String doodlePath = data.getStringExtra("doodlePath");
            // The path is returned both as a one-item urls list and as capturePath; an empty path
            // leaves the screen open.
            if (!TextUtils.isEmpty(doodlePath)) {
                Intent intent = new Intent();
                ArrayList<String> list = new ArrayList<>();
                list.add(doodlePath);
                intent.putStringArrayListExtra("urls", list);
                intent.putExtra("capturePath", doodlePath);
                intent.putExtra("fileType", "image");
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == PICK_ALL_GALLARY) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                // The selected urls are passed through unchanged, with no fileType extra.
                intent.putStringArrayListExtra("urls", data.getStringArrayListExtra("urls"));
                setResult(RESULT_OK, intent);
                finish();

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag reaches the view once and is then cleared, so only the first resume after the
        // preview sees true.
        jCameraView.onResume(isEdit);
        isEdit=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause(isEdit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the EventBusWrapper registration in onCreate; BaseActivity separately handles
        // its own EventBus registration.
        EventBusWrapper.unRegister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PreviewImgsEvent event) {
        if (event != null && event instanceof PreviewImgsEvent) {
            ArrayList<String> urls = event.getArrayList();

            // A null or empty list is ignored; otherwise the urls are returned as images and the
            // screen finishes.
            if (EmptyUtils.isNotEmpty(urls)) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("urls", urls);
                intent.putExtra("fileType", "image");
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
