/*
 * Robolectric tests for helpers on EyuApplication.I: the file-backed object cache with its age
 * check, message notifications, posting runnables to the main thread, and the local video proxy.
 * The proxy test serves a ten-byte file from a GatewayServer over a temporary folder. It reads the
 * file through the proxy with fetch, then again after the gateway is stopped.
 */
package net.cylalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.cylalix.stub.gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EyuApplicationTest {

    @Test
    public void objectCacheSavesReadsExpiresAndDeletes() {
        EyuApplication app = EyuApplication.I;
        ArrayList<String> list = new ArrayList<>();
        list.add("a");
        // The cache key is the file name in the app's files folder, which is why getFileStreamPath
        // below finds it.
        assertTrue(app.saveObject(list, "cache.test"));
        assertEquals(list, app.readObject("cache.test"));
        assertTrue(app.isExistDataCache("cache.test", 60000));

        File file = app.getFileStreamPath("cache.test");
        // Backdating the file by 120000 ms makes it older than the 60000 ms limit, so both
        // age-checked calls treat it as missing. readObject without an age still returns the list,
        // because expiry is checked only when an age is given.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 120000));
        assertFalse(app.isExistDataCache("cache.test", 60000));
        assertNull(app.readObject("cache.test", 60000));
        assertEquals(list, app.readObject("cache.test"));

        // After delCache the object can no longer be read.
        assertTrue(app.delCache("cache.test"));
        assertNull(app.readObject("cache.test"));
    }

    @Test
    public void notificationTapOpensTheLaunchScreen() {
        EyuApplication.I.createNotification("张老师", "明天上课", 2);

        NotificationManager manager = (NotificationManager) EyuApplication.I.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        // The notification text joins the title and the content with a colon.
        assertEquals("张老师:明天上课", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("net.cylalix.app.LaunchActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationIsShownBelowAndroidO() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to N_MR1 to run the pre-O branch. The finally block restores it so
        // later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            EyuApplication.I.createNotification("张老师", "明天上课", 2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        NotificationManager manager = (NotificationManager) EyuApplication.I.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("张老师:明天上课", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void postedRunnablesRunOnTheMainThreadAfterTheirDelay() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // Posting from a worker thread checks that both calls hand the runnables to the main
        // looper.
        Thread worker = new Thread(() -> {
            EyuApplication.I.postOnUI(runs::incrementAndGet);
            EyuApplication.I.postDelayOnUI(runs::incrementAndGet, 500);
        });
        worker.start();
        worker.join();
        // idle() runs only tasks already due, so just the undelayed runnable has run (count 1).
        // idleFor then moves the clock 500 ms and the delayed one runs (count 2).
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, runs.get());
    }

    @Test
    public void videoProxyServesACachedCopyOfTheRemoteFile() throws Exception {
        File dataDir = Files.createTempDirectory("gateway").toFile();
        Files.write(new File(dataDir, "clip.mp4").toPath(), "0123456789".getBytes());
        GatewayServer gateway = new GatewayServer(dataDir);
        gateway.start(0);
        String proxyUrl = EyuApplication.getProxy(EyuApplication.I).getProxyUrl(gateway.getUrl() + "files/clip.mp4");
        assertTrue(proxyUrl.startsWith("http://127.0.0.1:"));
        assertEquals("0123456789", fetch(proxyUrl, null));
        // The gateway is stopped before the second fetch, so the ranged answer can only come from
        // the proxy's cached copy.
        gateway.stop();

        // bytes=5- asks for offset 5 to the end of "0123456789", which is "56789".
        assertEquals("56789", fetch(proxyUrl, "bytes=5-"));
    }

    private static String fetch(String url, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // A full request must answer 200 and a ranged one 206 Partial Content.
        assertEquals(range == null ? 200 : 206, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads until read returns -1, so the whole body is collected.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
