/*
 * Exercises the resource detail screen under Robolectric. launchActivity routes a resource by
 * format and file extension either to separate audio and video players or to this screen, which
 * picks an image, audio, document or web-preview fragment. Document tests serve files from a local
 * GatewayServer and follow the download through the screen's shared OkHttp client to an
 * ACTION_VIEW intent, a saved path in the download database, cancellation and the
 * storage-permission dialogs. Each launch comes from a MyBrowserActivity host so the started
 * intents can be read from its shadow. tearDown releases any held slow response, stops the gateway
 * and destroys the image loader.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebView;
import com.whty.apigateway.security.login.MD5Util;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.FileProviderReset;
import net.cylalix.app.TestImages;
import net.cylalix.app.audio.AudioMediaManager;
import net.cylalix.app.audio.IAudioMediaListener;
import net.cylalix.app.bean.Mp3Bean;
import net.cylalix.app.db.DownloadInfoDbHelper;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.webview.MyBrowserActivity;
import net.cylalix.stub.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ResourcesDetailDefaultActivityTest {

    /**
     * Root for the gateway's served files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Null unless a test starts a server; tearDown stops it only then.
     */
    private GatewayServer gateway;
    /**
     * Holds the slow route's response open until counted down; tearDown counts it down so a
     * handler still waiting returns even when a test fails early.
     */
    private final CountDownLatch releaseSlowDownload = new CountDownLatch(1);
    private MyBrowserActivity host;

    @Before
    public void setUp() {
        FileProviderReset.reset();
        // The screen callers launch from; launchActivity records the started intent on this
        // activity's shadow.
        host = Robolectric.setupActivity(MyBrowserActivity.class);
    }

    @After
    public void tearDown() {
        releaseSlowDownload.countDown();
        if (gateway != null) {
            gateway.stop();
        }
        // ImageLoader is a process-wide singleton, so it is destroyed to give the next test a
        // fresh loader.
        ImageLoader.getInstance().destroy();
    }

    private static ResourcesBean bean(String title, String format, String ext, String fid) {
        ResourcesBean bean = new ResourcesBean();
        bean.setTitle(title);
        bean.setFormat(format);
        bean.setFileExt(ext);
        bean.setFid(fid);
        bean.setResId("res-" + fid);
        bean.setDownUrl("http://127.0.0.1:9/files/" + fid + "." + ext);
        return bean;
    }

    /** Opens the resource as its callers do and returns the screen it started, if it is this one. */
    private ResourcesDetailDefaultActivity open(ResourcesBean bean) {
        // Fails unless the resource is routed to the detail screen, then builds that screen from
        // the recorded intent and takes it through setup.
        ResourcesDetailDefaultActivity.launchActivity(host, bean);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ResourcesDetailDefaultActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ResourcesDetailDefaultActivity.class, started).setup().get();
    }

    private static Fragment shown(ResourcesDetailDefaultActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void audioAndVideoOpenTheirPlayers() {
        ResourcesDetailDefaultActivity.launchActivity(host, bean("朗读", "FMT03", "mp3", "a1"));
        Intent audio = shadowOf(host).getNextStartedActivity();
        assertEquals(AudioRecordActivityV6.class.getName(), audio.getComponent().getClassName());
        // Format FMT03 routes to the audio player with a one-item list whose name is the title and
        // whose path is the download URL.
        Mp3Bean mp3 = ((ArrayList<Mp3Bean>) audio.getSerializableExtra("mp3Beans")).get(0);
        assertEquals("朗读", mp3.fileName);
        assertEquals("http://127.0.0.1:9/files/a1.mp3", mp3.filePath);

        // The overload with two further arguments routes format FMT04 to the video player, with
        // the download URL as the list's only entry.
        ResourcesDetailDefaultActivity.launchActivity(host, bean("实验", "FMT04", "mp4", "v1"), 1, "u1");
        Intent video = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(Arrays.asList("http://127.0.0.1:9/files/v1.mp4"), video.getStringArrayListExtra("videoUrlList"));
    }

    @Test
    public void imageZoomsInItsFragmentAndATapTogglesTheTitleBar() throws Exception {
        // 文件管理里的资源（ResInfo.toResourcesBean）不带format，只按扩展名区分
        ResourcesBean image = bean("板书", null, "png", "i1");
        // The PNG is written at the bean's own download path so the screen finds the file locally;
        // loading is asynchronous, hence the wait for a drawable before tapping.
        File file = new File(image.getDownLoadFilePath());
        TestImages.png(file.getParentFile(), file.getName(), 60, 40, Color.GREEN);
        ResourcesDetailDefaultActivity activity = open(image);

        assertTrue(shown(activity) instanceof ResourcesDetailImageFragment);
        View picture = activity.findViewById(R.id.imgView_preview);
        TestImages.waitUntil(() -> ((android.widget.ImageView) picture).getDrawable() != null);
        View top = activity.findViewById(R.id.layout_top);
        // Each tap toggles the top bar: hidden after the first tap, shown again after the second.
        TestImages.tap(picture);
        assertEquals(View.GONE, top.getVisibility());
        TestImages.tap(picture);
        assertEquals(View.VISIBLE, top.getVisibility());
    }

    @Test
    public void audioByExtensionPlaysInlineWithNameAndAuthor() {
        // Every player the shadow creates reports 180000 ms, which the screen formats as 03:00.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ResourcesBean audio = bean("春晓", null, "mp3", "a2");
        audio.setUserName("李老师");
        ResourcesDetailDefaultActivity activity = open(audio);

        assertTrue(shown(activity) instanceof ResourcesDetailAudioFragment);
        // Audio hides the top bar and shows the title and author in the player's own views.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_top).getVisibility());
        assertEquals("春晓", ((TextView) activity.findViewById(R.id.nice_title)).getText().toString());
        assertEquals("李老师", ((TextView) activity.findViewById(R.id.nice_author)).getText().toString());
        // After 2.5 s of main-looper time the clock reads 00:02, whole seconds only, so playback
        // advanced without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        TextView time = activity.findViewById(R.id.nice_time);
        assertEquals("00:02 / 03:00", time.getText().toString());

        // Tapping play then stops the clock: two more seconds leave the text at 00:02.
        activity.findViewById(R.id.nice_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02 / 03:00", time.getText().toString());
    }

    /** The inline audio player (AudioMediaManager), as a device's player behaves once released. */
    @Test
    public void inlineAudioPlayerOutlivesItsReleaseAndReportsAFailedDownload() throws Exception {
        ShadowMediaPlayer[] shadow = new ShadowMediaPlayer[1];
        // EMULATE makes calls in invalid states behave as a device's player does instead of the
        // shadow's default; the created shadow is kept so its state can be watched.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, created) -> {
            created.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            shadow[0] = created;
        });
        AudioMediaManager player = new AudioMediaManager();
        // Release is awaited through the shadow's END state; after it, isPlaying answers false and
        // seekTo returns normally.
        player.releaseMediaPlayer();
        TestImages.waitUntil(() -> shadow[0].getState() == ShadowMediaPlayer.State.END);
        assertFalse(player.isPlaying());
        player.seekTo(1000);

        gateway = new GatewayServer(tmp.getRoot());
        // The route declares 1000 bytes but writes 10 and closes, so every download of it ends
        // truncated.
        gateway.route("/cut/", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        gateway.start(0);
        String url = gateway.getUrl() + "cut/a.mp3";
        int[] errors = new int[1];
        IAudioMediaListener listener = new IAudioMediaListener() {
            public void onPrepared() { }
            public void onCompletion() { }
            public void onError(int what, int extra) {
                errors[0]++;
            }
            public void onInfo(int what, int extra) { }
            public void onProgressChanged() { }
            public void onBufferingUpdate(int percent) { }
        };
        player.startAudioPlayer(url, listener, true);
        // The truncated download fires onError once and leaves no cache file named by the URL's
        // MD5 hash plus .mp3, so a broken file is not kept for the next play.
        TestImages.waitUntil(() -> errors[0] == 1);
        assertFalse(new File(FileUtil.getAudioCacheFilePath(), MD5Util.getMD5(url) + ".mp3").exists());
        // a second tap loads it again
        player.startAudioPlayer(url, listener, true);
        // The count reaching 2 shows the failed URL is fetched again rather than remembered.
        TestImages.waitUntil(() -> errors[0] == 2);
    }

    @Test
    public void audioProgressTickAfterLeavingTheScreenLeavesItAlone() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ResourcesDetailDefaultActivity.launchActivity(host, bean("春晓", null, "mp3", "a3"));
        ActivityController<ResourcesDetailDefaultActivity> screen = Robolectric.buildActivity(
                ResourcesDetailDefaultActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ResourcesDetailAudioFragment audio = (ResourcesDetailAudioFragment) shown(screen.get());
        // One tick runs on a worker thread while the screen is alive; join makes sure it ends
        // before the screen is torn down.
        Thread tick = new Thread(audio.new ProgressTimerTask());
        tick.start();
        tick.join();
        // After destroy and an idle for queued main-thread work, one more tick is run directly;
        // the test passes only if it returns without throwing.
        screen.pause().stop().destroy();
        idle();
        audio.new ProgressTimerTask().run();
    }

    @Test
    public void documentWithAPreviewPageShowsIt() {
        ResourcesBean doc = bean("教案", "FMT01", "pdf", "d3");
        doc.setHtml4Path("http://127.0.0.1:9/files/web/d3.html");
        ResourcesDetailDefaultActivity activity = open(doc);

        assertTrue(shown(activity) instanceof ResourcesDetailOtherFragment);
        WebView web = shown(activity).getView().findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The SDK WebView wraps a platform WebView, reached through getView(), whose shadow
        // records the last loaded URL.
        assertEquals("http://127.0.0.1:9/files/web/d3.html",
                shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
    }

    @Test
    public void webResourceIsPreviewed() {
        // Format 0 with no extension and a URL set routes to the preview fragment, which loads
        // that URL.
        ResourcesBean page = bean("课件", "0", null, "p1");
        page.setUrl("http://127.0.0.1:9/files/web/p1.html");
        ResourcesDetailDefaultActivity activity = open(page);

        assertTrue(shown(activity) instanceof ResourcesDetailPreviewFragment);
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView inner = shadowOf((android.webkit.WebView) web.getView());
        assertEquals("http://127.0.0.1:9/files/web/p1.html", inner.getLastLoadedUrl());
    }

    /**
     * Serves lesson.pdf from a fresh data folder on a gateway bound to any free port, points the
     * download URL at it and sets a length of 2048 bytes, shown as 2.00KB. Storage permissions are
     * granted so no permission dialog interrupts the download.
     */
    private ResourcesBean servedDocument() throws Exception {
        File data = tmp.newFolder("data");
        Files.write(new File(data, "lesson.pdf").toPath(), "%PDF-1.4 教案".getBytes("UTF-8"));
        gateway = new GatewayServer(data);
        gateway.start(0);
        ResourcesBean doc = bean("教案", "FMT01", "pdf", "d1");
        doc.setDownUrl(gateway.getUrl() + "files/lesson.pdf");
        doc.setFileLength(2048);
        shadowOf(EyuApplication.I).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return doc;
    }

    @Test
    public void documentDownloadsOpensWithAnotherAppAndIsKept() throws Exception {
        ResourcesBean doc = servedDocument();
        ResourcesDetailDefaultActivity first = open(doc);
        assertTrue(shown(first) instanceof ResourcesDetailOtherFragment);
        assertEquals("教案", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2.00KB", ((TextView) first.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(R.drawable.icon_work_extra_pdf,
                shadowOf(first.findViewById(R.id.iv_icon).getBackground()).getCreatedFromResId());

        // The download runs off the main thread; the wait ends once the viewer intent is started,
        // and the saved bytes must then match the served file.
        TestImages.waitUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent view = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File file = new File(doc.getDownLoadFilePath());
        assertArrayEquals(Files.readAllBytes(new File(gateway.getDataDir(), "lesson.pdf").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals("打开文件", ((Button) first.findViewById(R.id.btn_upload)).getText().toString());
        // The download database maps the resource id, passed to queryPathByUrl, to the saved
        // file's absolute path.
        assertEquals(file.getAbsolutePath(), DownloadInfoDbHelper.queryPathByUrl(doc.getResId()));

        // With the server stopped, a second open can only succeed from the kept file: it starts
        // the viewer at once and hides the download progress area.
        gateway.stop();
        ResourcesDetailDefaultActivity second = open(doc);
        Intent again = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, again.getAction());
        assertEquals(View.VISIBLE, second.findViewById(R.id.btn_upload).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.download_bottom_info_layout).getVisibility());
    }

    @Test
    public void cloudStorageDownloadSendsTheReferer() throws Exception {
        ResourcesBean doc = servedDocument();
        // Answers 403 with no body unless the request carries a Referer header, so the file
        // arrives only if the client sends one.
        gateway.route("/cos/", exchange -> {
            byte[] body = "%PDF-1.4".getBytes("UTF-8");
            boolean ok = exchange.getRequestHeaders().containsKey("Referer");
            exchange.sendResponseHeaders(ok ? 200 : 403, ok ? body.length : -1);
            if (ok) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        doc.setDownUrl(gateway.getUrl() + "cos/lesson.pdf");
        // cosHost is static, so its old value is saved and restored in finally; pointing it at the
        // gateway's cos/ path makes the download URL count as a cloud-storage address.
        String cosHost = TencentCloudUploadUtils.cosHost;
        TencentCloudUploadUtils.cosHost = gateway.getUrl() + "cos/";
        try {
            ResourcesDetailDefaultActivity activity = open(doc);
            // Waiting until the shared client has no running calls, then idling the main looper,
            // lets the screen post its finished state before the checks.
            TestImages.waitUntil(() ->
                    ResourcesDetailDefaultActivity.getLoadFileOkHttp().dispatcher().runningCallsCount() == 0);
            idle();
            assertTrue(new File(doc.getDownLoadFilePath()).exists());
            assertEquals("打开文件", ((Button) activity.findViewById(R.id.btn_upload)).getText().toString());
        } finally {
            TencentCloudUploadUtils.cosHost = cosHost;
        }
    }

    @Test
    public void cancellingStopsTheDownloadAndLetsTheUserLeave() throws Exception {
        ResourcesBean doc = servedDocument();
        gateway.route("/slow/", exchange -> {
            // Declares 1 MiB, sends the first 1 KiB and then blocks for up to 10 s on the latch,
            // so the download stays in progress while the test cancels it.
            exchange.sendResponseHeaders(200, 1 << 20);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1024]);
            out.flush();
            try {
                releaseSlowDownload.await(10, TimeUnit.SECONDS);
                out.write(new byte[(1 << 20) - 1024]);
            } catch (InterruptedException ignored) {
            } finally {
                exchange.close();
            }
        });
        doc.setDownUrl(gateway.getUrl() + "slow/lesson.pdf");
        ResourcesDetailDefaultActivity activity = open(doc);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_bottom_info_layout).getVisibility());

        activity.findViewById(R.id.download_cacel).performClick();
        // The dialog's right button confirms the cancel; afterwards the partial file is gone, no
        // viewer starts and the button is shown again.
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
        TestImages.waitUntil(() ->
                ResourcesDetailDefaultActivity.getLoadFileOkHttp().dispatcher().runningCallsCount() == 0);
        idle();
        assertFalse(new File(doc.getDownLoadFilePath()).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_upload).getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedStoragePermissionClosesTheScreen() {
        // Unlike servedDocument, nothing grants storage here, so opening shows a dialog whose next
        // button asks for the permissions.
        ResourcesBean doc = bean("教案", "FMT01", "pdf", "d2");
        ResourcesDetailDefaultActivity activity = open(doc);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Every requested permission is answered as denied and passed back with the screen's
        // storage request code.
        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(ResourcesDetailDefaultActivity.PERMISSION_REQUESTCODE_STORAGE, asked, refused);

        assertTrue(activity.isFinishing());
        assertEquals("授权失败，无法正常读取文件", ShadowToast.getTextOfLatestToast());

        // refused for good: the next time "下一步" opens the app's settings
        activity = open(doc);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
