/*
 * Checks the video player screen, run under Robolectric, built from an intent holding a
 * "videoUrlList" and a "resourcesBean". The title shows the bean's title and the first URL is set
 * and started on the VideoView. A completion moves playback to the next URL, and with no list the
 * screen finishes. tearDown clears the static activity stack between tests.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;

import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.utils.ActivityUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @After
    public void tearDown() {
        ActivityUtil.activityStack.clear();
    }

    @Test
    public void playsTheUrlsInTurnUnderTheResourceTitle() {
        ResourcesBean bean = new ResourcesBean();
        bean.setTitle("第一课");
        Intent intent = new Intent()
                .putStringArrayListExtra("videoUrlList", new ArrayList<>(Arrays.asList(
                        "http://127.0.0.1:18080/files/a.mp4", "/sdcard/b.mp4")))
                .putExtra("resourcesBean", bean);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        assertEquals("第一课", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The VideoView shadow records the path it was given and its playback state.
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertEquals("http://127.0.0.1:18080/files/a.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Calling the completion listener directly stands for the end of the first video and loads
        // the next URL.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("/sdcard/b.mp4", video.getVideoPath());
    }

    @Test
    public void withoutUrlsTheScreenCloses() {
        // With no "videoUrlList" extra, the activity finishes during setup.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("resourcesBean", new ResourcesBean())).setup().get();
        assertTrue(activity.isFinishing());
    }
}
