/*
 * Robolectric tests for CameraActivity, driving its JCameraView without a real camera. setUp
 * grants the camera permission, makes AsyncTask work run inline and builds a plain caller
 * activity; open starts the camera from that caller and rebuilds it from the captured intent.
 * Tests reach the view's JCameraListener and MediaRecorder by reflection, click its controls by
 * text, and read the returned intent through result. tearDown destroys the screen and clears the
 * static image lists and activity stack, so their contents do not carry into the next test.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageselect.FolderListContent;
import net.cylalix.app.imageselect.ImageListContent;
import net.cylalix.app.imageselect.PreviewImgsEvent;
import net.cylalix.app.utils.ActivityUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera screen as CameraActivity.startActivity / startCameraTopicMode open it from a caller.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * The activity the camera is started from, so its outgoing requests can be inspected.
     */
    private Activity caller;
    private ActivityController<CameraActivity> controller;
    private CameraActivity camera;
    private JCameraView view;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // AsyncTasks run on the calling thread, so their work has finished before the triggering
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Every test sets controller, either through open or directly, so it is not null-checked
        // here.
        controller.pause().stop().destroy();
        ImageListContent.clear();
        FolderListContent.clear();
        ActivityUtil.activityStack.clear();
    }

    private void open(boolean topic) {
        if (topic) {
            CameraActivity.startCameraTopicMode(caller);
        } else {
            CameraActivity.startActivity(caller);
        }
        // Both entry points must start the camera for a result with REQUEST_CAMERA.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CameraActivity.REQUEST_CAMERA, started.requestCode);
        controller = Robolectric.buildActivity(CameraActivity.class, started.intent).setup();
        camera = controller.get();
        view = camera.findViewById(R.id.jcameraview);
    }

    /**
     * Clicks the first view inside the camera view whose text matches; it fails with an index
     * error when none does.
     */
    private void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private Intent result() {
        // Runs posted main-thread work, so the result and finish have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        return shadowOf(camera).getResultIntent();
    }

    @Test
    public void capturedPhotoIsSavedAndReturnedToTheCaller() {
        open(false);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // what the camera view hands on when the user confirms the shot
        JCameraListener listener = ReflectionHelpers.getField(view, "jCameraListener");
        listener.captureSuccess(photo);

        Intent result = result();
        assertEquals("image", result.getStringExtra("fileType"));
        // capturePath must point at a decodable image with the captured bitmap's 40-pixel width.
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("capturePath"));
        assertEquals(40, saved.getWidth());
    }

    @Test
    public void recordedVideoIsReturnedWithItsFirstFrame() {
        open(false);
        click("录像");
        // The shadow recorder exposes the output path the view chose, which the test needs in
        // order to register a frame.
        MediaRecorder recorder = ReflectionHelpers.getField(view, "recorder");
        String path = shadowOf(recorder).getOutputPath();
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // A frame at time 0 lets the activity take the video's first frame from that path.
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        click("停止");

        Intent result = result();
        assertEquals("video", result.getStringExtra("fileType"));
        assertEquals(path, result.getStringExtra("capturePath"));
        // The 24-pixel height shows the saved first frame is the registered one.
        assertEquals(24, BitmapFactory.decodeFile(result.getStringExtra("firstFrame")).getHeight());
    }

    @Test
    public void recordedVideoClosesTheCameraOpenedWithoutAskingForAResult() {
        // Built with no intent from a caller, so no result is requested.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        camera = controller.get();
        JCameraListener listener = ReflectionHelpers.getField(camera.findViewById(R.id.jcameraview), "jCameraListener");
        listener.recordSuccess("/sdcard/v.mp4", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog is left showing once the screen finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void galleryChoiceComesBackThroughTheCamera() {
        open(true);
        click("相册");
        ShadowActivity.IntentForResult gallery = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(ImagesSelectorActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // Checks the request code and extras the gallery is launched with: no camera entry and at
        // most nine images.
        assertEquals(39319, gallery.requestCode);
        assertFalse(gallery.intent.getBooleanExtra("show_camera", true));
        assertEquals(9, gallery.intent.getIntExtra("max_count", 0));
        assertEquals("from_jcamera", gallery.intent.getStringExtra("come_from"));

        ArrayList<String> urls = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
        // Feeds the gallery's reply back to the camera, which must pass the same urls on to its
        // own caller.
        shadowOf(camera).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("urls", urls));
        assertEquals(urls, result().getStringArrayListExtra("urls"));
    }

    @Test
    public void choiceMadeInThePreviewComesBackThroughTheCamera() {
        open(false);
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("/sdcard/c.png"));
        // Posting on the default EventBus takes the place of the preview screen's reply.
        EventBus.getDefault().post(new PreviewImgsEvent(urls));
        Intent result = result();
        assertEquals(urls, result.getStringArrayListExtra("urls"));
        assertEquals("image", result.getStringExtra("fileType"));
    }

    @Test
    public void anInterruptedPermissionRequestClosesTheCamera() {
        open(false);
        // Empty permission and result arrays are what an interrupted request delivers; the camera
        // must finish rather than wait.
        camera.onRequestPermissionsResult(BaseActivity.PERMISSION_REQUESTCODE_CAMERA_SAN, new String[0], new int[0]);
        assertTrue(camera.isFinishing());
    }
}
