/*
 * Sets up a local gateway server for upload tests and points every upload client's static host
 * setting at its URL. It stores the gateway session "s1" for user "u1" and saves a user with that
 * session id under "eyu.user", so the app sends that session. Tests create one in setup or before
 * a try, and must call stop() afterwards. file() writes random contents, read() fetches a URL's
 * bytes, and waitFor() pumps the main looper while uploads finish on other threads.
 */
package net.cylalix.app.upload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bdupload.BaiduUploadUtils;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.ecloudutils.ECloudUploadUtils;
import net.cylalix.stub.gateway.GatewayServer;

/** The gateway stand-in with its buckets, a signed-in user "s1", and every upload setting pointed at it. */
public class UploadStand {

    public final GatewayServer gateway;

    public UploadStand() throws IOException {
        gateway = new GatewayServer(new File(GatewayServer.DEFAULT_DATA_DIR));
        // The URL is only read after start, since it carries the address the server got.
        gateway.start(0);
        gateway.putSession("s1", "u1");
        EyuApplication.I.saveObject(new Gson().fromJson("{\"usessionid\":\"s1\"}", JyUser.class), "eyu.user");
        String url = gateway.getUrl();
        TencentCloudUploadUtils.opengatewayUrl = url;
        TencentCloudUploadUtils.cosHost = url;
        // The Baidu and e-cloud clients take the URL without its last character; the Tencent
        // fields take it whole.
        BaiduUploadUtils.endpoint = url.substring(0, url.length() - 1);
        ECloudUploadUtils.hostname = url.substring(0, url.length() - 1);
    }

    public void stop() {
        gateway.stop();
    }

    /**
     * The random generator is seeded with the size, so a given size always yields the same bytes.
     */
    public static File file(File dir, String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    public static byte[] read(String url) throws IOException {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Runs the main looper (20 ms of its clock a turn) until the condition holds; uploads answer on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The 30-second limit is measured in real time, not on the looper's fake clock.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The looper runs before each check, so at least one turn always happens, even when
            // the condition already holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition fails, so a condition that becomes
            // true at the limit still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep gives upload threads time to post their answers before the next
                // turn.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
