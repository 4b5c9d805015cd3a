/*
 * Checks that WorkExtraUtil's openers start the right player or viewer with the expected extras,
 * and that a video is refused with a toast when there is no network. Each started intent is read
 * back from the activity's shadow.
 */
package net.cylalix.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.cylalix.app.bean.ImagePackage;
import net.cylalix.app.ui.AudioPlayActivity;
import net.cylalix.app.ui.SpatialImagePreviewActivity;
import net.cylalix.app.ui.VideoPlayerActivity;
import net.cylalix.app.webview.MyBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WorkExtraUtilTest {

    @Test
    public void openersStartTheirPlayersAndViewers() {
        MyBrowserActivity activity = Robolectric.setupActivity(MyBrowserActivity.class);

        // Video goes to VideoPlayerActivity with the URL in a one-element list under videoUrlList.
        WorkExtraUtil.openVideo(activity, "http://127.0.0.1/v.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(Arrays.asList("http://127.0.0.1/v.mp4"), video.getStringArrayListExtra("videoUrlList"));

        // Audio goes to AudioPlayActivity with the action_preview action and the path under
        // filePath.
        WorkExtraUtil.openAudio(activity, "/sdcard/a.mp3");
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("action_preview", audio.getAction());
        assertEquals("/sdcard/a.mp3", audio.getStringExtra("filePath"));

        // ImagePackage is filled through Gson from JSON, so the test only depends on its urls
        // field.
        ImagePackage images = new com.google.gson.Gson().fromJson("{\"urls\":[\"a.jpg\",\"b.jpg\"]}", ImagePackage.class);
        // Index 1 selects the second URL and must arrive unchanged in the Index extra.
        WorkExtraUtil.openPic(activity, images, 1);
        Intent pic = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpatialImagePreviewActivity.class.getName(), pic.getComponent().getClassName());
        assertEquals(1, pic.getIntExtra("Index", 0));
    }

    @Test
    public void videoIsNotOpenedOffline() {
        MyBrowserActivity activity = Robolectric.setupActivity(MyBrowserActivity.class);
        // With no active network, openVideo must start nothing and show the network-unavailable
        // toast instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WorkExtraUtil.openVideo(activity, "http://127.0.0.1/v.mp4");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }
}
