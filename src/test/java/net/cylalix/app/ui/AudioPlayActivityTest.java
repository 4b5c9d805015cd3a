/*
 * Robolectric tests for AudioPlayActivity in its preview mode, fed by a local GatewayServer that
 * serves files from a temporary folder. Each test opens the screen through open, which records the
 * controller so tearDown can destroy every screen after stopping the server, and reads the
 * countdown label through timer. ShadowMediaPlayer's media-info provider sets the clip length the
 * screen reports. TestImages.waitUntil polls until the background download has produced the
 * expected label.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.whty.apigateway.security.login.MD5Util;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.TestImages;
import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.FileUtil;
import net.cylalix.stub.gateway.GatewayServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GatewayServer gateway;
    /**
     * Every controller created by open, kept so tearDown can pause, stop and destroy each screen a
     * test left running.
     */
    private final List<ActivityController<AudioPlayActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        if (gateway != null) {
            gateway.stop();
        }
        for (ActivityController<AudioPlayActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void previewDownloadsOnceThenPlaysTheCachedFile() throws Exception {
        // Ten bytes are enough because the media player is a shadow, so the content is never
        // decoded, only compared after caching.
        byte[] clip = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0};
        File source = tmp.newFolder("audio");
        Files.write(new File(source, "clip.mp3").toPath(), clip);
        // The server serves the temporary root, so the file written under audio is reachable at
        // files/audio/clip.mp3; port 0 lets it pick a free port.
        gateway = new GatewayServer(tmp.getRoot());
        gateway.start(0);
        String url = gateway.getUrl() + "files/audio/clip.mp3";
        shadowOf(EyuApplication.I).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every data source reports 3000 ms, which the screen shows as 00:03.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioPlayActivity first = open(url);
        // The cache name is the MD5 of the full URL plus .mp3, so the second screen, opened with
        // the same URL, can find this file.
        File cached = new File(FileUtil.getAudioCacheFilePath(), MD5Util.getMD5(url) + ".mp3");
        // The download runs off the main thread, and the label reaching 00:03 shows the file
        // arrived and was prepared.
        TestImages.waitUntil(() -> "00:03".equals(timer(first)));
        assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));

        // With the server gone, the second screen can only succeed by reading the cached copy.
        gateway.stop();
        gateway = null;
        AudioPlayActivity second = open(url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:03", timer(second));
        // One second after the click the label drops from 00:03 to 00:02, showing playback runs on
        // the cached file.
        second.findViewById(R.id.recordBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:02", timer(second));
        assertFalse(second.isFinishing());
        // The screen staying open and showing no download-failure toast together show no fetch was
        // needed.
        assertFalse("音频文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aShortClipPlaysOnBothScreensOpenedWhileItDownloads() throws Exception {
        CountDownLatch serve = new CountDownLatch(1);
        gateway = new GatewayServer(tmp.getRoot());
        // The handler blocks until the latch opens, or for at most ten seconds, so the download
        // stays in flight while both screens are opened.
        gateway.route("/slow/", exchange -> {
            try {
                serve.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Ten zero bytes with a matching declared length; the content does not matter because
            // the media info comes from the provider.
            exchange.sendResponseHeaders(200, 10);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        gateway.start(0);
        String url = gateway.getUrl() + "slow/short.mp3";
        shadowOf(EyuApplication.I).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioPlayActivity first = open(url);
        AudioPlayActivity second = open(url);
        // Released only after both screens have started on the same URL, so the two downloads
        // overlap.
        serve.countDown();
        // half a second rounds up to one
        TestImages.waitUntil(() -> "00:01".equals(timer(first)) && "00:01".equals(timer(second)));
    }

    /** As WorkExtraUtil.openAudio starts it. */
    private AudioPlayActivity open(String url) {
        Intent intent = new Intent(EyuApplication.I, AudioPlayActivity.class);
        // The preview action and the filePath extra select the download-and-play path tested here.
        intent.setAction("action_preview");
        intent.putExtra("filePath", url);
        ActivityController<AudioPlayActivity> controller = Robolectric.buildActivity(AudioPlayActivity.class, intent);
        opened.add(controller);
        // setup drives the activity through create, start and resume before it is returned.
        return controller.setup().get();
    }

    private static String timer(AudioPlayActivity activity) {
        return ((TextView) activity.findViewById(R.id.id_timer)).getText().toString();
    }

}
