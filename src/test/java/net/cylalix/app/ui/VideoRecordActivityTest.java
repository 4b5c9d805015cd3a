/*
 * Tests the video recorder screen under Robolectric: each test grants permissions, registers
 * cameras with the camera shadow and starts the activity through open(). open() then fires the
 * preview surface's creation by hand. The tests drive recording through button clicks and the
 * MediaRecorder shadow, feeding in the recorded file and its duration. They then follow the
 * started-for-result screens back to the recorder's own result or to an upload on the stub
 * gateway. tearDown empties two static lists that would otherwise carry selections and activities
 * into the next test.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.UploadStand;
import net.cylalix.app.upload.VideoUtils;
import net.cylalix.app.utils.ActivityUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    @After
    public void tearDown() {
        // Static state outlives a single test, so both lists are emptied after every test whether
        // it passed or not.
        ActivityUtil.activityStack.clear();
        VideoUtils.sImageItems.clear();
    }

    /** The recorder screen with a back camera, once its preview surface is there. */
    private static VideoRecordActivity open(Intent intent) {
        // All three permissions are granted before the activity is built, so setup never stops at
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is the back camera; the switching test adds id 1 as the front camera next to
        // it.
        ShadowCamera.addCameraInfo(0, back);
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surfaceview);
        // The fake surface holder never reports a surface by itself, so every callback the
        // activity registered gets surfaceCreated with the view's own holder.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return activity;
    }

    @Test
    public void recordingStopsAtTheLimitAndIsReturnedToThePicker() throws Exception {
        // as Resources.openSelectedVideoChoose(activity, requestCode, 1) starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)
                .setAction("net.cylalix.app.eyu.ACTION_VIDEO_PICK")
                .putExtra("limit", 1).putExtra("maxLength", 10L * 60 * 1000).putExtra("maxSize", 500L * 1024 * 1024);
        // The extras mirror a single-pick request with a ten-minute (600000 ms) length cap and a
        // 500 MiB size cap.
        VideoRecordActivity activity = open(intent);

        activity.findViewById(R.id.btn_record).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        // The recorder's limit sits 1000 ms below the requested cap: 600000 - 1000 = 599000.
        assertEquals(599000, shadowRecorder.getMaxDuration());
        // what the camera wrote while recording
        String path = shadowRecorder.getOutputPath();
        // The shadow recorder writes nothing, so 4096 zero bytes stand for the recording, and the
        // media player shadow reports its length as 598000 ms.
        Files.write(new File(path).toPath(), new byte[4096]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(598000, 0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(599000));
        // Raises the max-duration event by hand, as the recorder would once its 599000 ms limit
        // runs out.
        shadowRecorder.getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);

        assertEquals("视频时长需小于10分钟", ShadowToast.getTextOfLatestToast());
        // The recorder is back in its initial state, so reaching the limit stopped recording
        // before the confirm screen opened.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowRecorder.getState());
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoUploadActivity.class.getName(), confirm.intent.getComponent().getClassName());
        VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, confirm.intent).setup().get();
        upload.findViewById(R.id.btn_use).performClick();
        // The confirm screen's result code and Intent, produced by its use button, are handed back
        // to the recorder as its activity result.
        shadowOf(activity).receiveResult(confirm.intent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The recorder answers its caller with a list holding just the recorded file's path.
        assertEquals(Collections.singletonList(path), shadowOf(activity).getResultIntent().getStringArrayListExtra("paths"));
    }

    @Test
    public void recordingFromTheLaunchHelperIsUploadedOnceConfirmed() throws Exception {
        // The gateway stub must be stopped in finally, or its server would outlive a failing test.
        UploadStand stand = new UploadStand();
        try {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected Wi-Fi network is reported as active before the upload path runs.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            VideoRecordActivity.launch(caller);
            // The recorder is opened with exactly the Intent that launch() started from the caller
            // activity.
            VideoRecordActivity activity = open(shadowOf(caller).getNextStartedActivityForResult().intent);
            activity.findViewById(R.id.btn_sel_video).performClick();
            assertEquals(VideoChooseActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

            activity.findViewById(R.id.btn_record).performClick();
            MediaRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
            String path = shadowOf(recorder).getOutputPath();
            Files.write(new File(path).toPath(), new byte[4096]);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
            ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
            // A second click on the record button stops the 5000 ms recording and opens the
            // confirm screen.
            activity.findViewById(R.id.btn_record).performClick();
            ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
            // the screen goes off while the confirm screen shows
            activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            // After the screen-off broadcast is delivered, nothing new has been started for
            // result.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());

            // Confirming with the recorded path starts the upload, and the activity finishes once
            // it is done.
            shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, new Intent().putExtra("path", path));
            UploadStand.waitFor(activity::isFinishing);
            // Exactly one object reached the gateway's store, so the upload ran once.
            assertEquals(1, stand.gateway.getObjectStore().keys().size());
        } finally {
            stand.stop();
        }
    }

    @Test
    public void switchedCameraWithoutAVideoSizeOfTheScreenShapeRecordsAtItsPreviewSize() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // only the back camera offers a video size of the screen's shape
        Camera.open(0).getParameters().set("video-size-values", "600x408");
        VideoRecordActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class));
        // The back camera records at the listed size, so the recorder is set to width 600.
        assertEquals(600, shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "recorder")).getVideoWidth());

        // Switching replaces the recorder, so the field is read again after the click.
        activity.findViewById(R.id.btn_swith_camera).performClick();
        ShadowMediaRecorder switched = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "recorder"));
        // The front camera offers no listed video size, so recording falls back to 640x480.
        assertEquals(640, switched.getVideoWidth());
        assertEquals(480, switched.getVideoHeight());
    }
}
