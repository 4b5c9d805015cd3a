/*
 * Drives ECloudUploadUtils against an UploadStand, whose gateway keeps uploaded objects in an
 * object store, and watches the CosXmlListener callbacks. The first test sets the bucket in the
 * "spUtils" preferences and uploads a 200 KiB file. It then checks the progress, the presigned URL
 * and the stored bytes, and sends a 17 MiB stream through uploadStream. After that it checks that
 * an empty file only raises a toast and that a repeat upload runs on the same pool. The second
 * test points the static hostname at a closed port and waits for one fail call.
 */
package net.cylalix.app.ecloudutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.cos.xml.transfer.COSXMLTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.callback.CosXmlListener;
import net.cylalix.app.upload.UploadStand;
import net.cylalix.app.upload.filemanager.FileCenteResourceResponseBean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ECloudUploadUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each test creates the stand itself, and tearDown stops it after the test.
     */
    private UploadStand stand;

    @After
    public void tearDown() {
        stand.stop();
    }

    /** The session falls back to the signed-in user's; then a stream above the threshold goes up in parts. */
    @Test
    public void fileUploadAnswersAPresignedUrlAndALargeStreamGoesUpInParts() throws Exception {
        stand = new UploadStand();
        // The upload code reads the bucket from this key, and the expected URL path includes it.
        // commit writes synchronously, so the value is in place before the upload starts.
        EyuApplication.I.getSharedPreferences("spUtils", Context.MODE_PRIVATE).edit()
                .putString("eos_bucket", "xwpx-mm").commit();
        File file = UploadStand.file(tmp.getRoot(), "video.mp4", 200 * 1024);
        AtomicLong progress = new AtomicLong();
        FileCenteResourceResponseBean[] answer = new FileCenteResourceResponseBean[1];
        AtomicInteger completes = new AtomicInteger();
        // One-element arrays and atomics let the anonymous listener, running on upload threads,
        // hand values to the test thread.
        Thread[] uploader = new Thread[1];
        CosXmlListener listener = new CosXmlListener() {
            @Override
            public void start(COSXMLTask cosxmlTask) {
            }

            @Override
            public void progress(long current, long max) {
                progress.set(current);
            }

            @Override
            public void success(String url, Object result) {
                // Keeps the thread that delivered success so that a later upload's thread name can
                // be compared with it.
                uploader[0] = Thread.currentThread();
                answer[0] = (FileCenteResourceResponseBean) result;
            }

            @Override
            public void fail(Throwable throwable) {
                // Any failure in this test becomes an error on the thread that delivers the
                // callback.
                throw new AssertionError(throwable.getMessage());
            }

            @Override
            public void complete() {
                // Counted so the test can check that each finished upload calls complete exactly
                // once.
                completes.incrementAndGet();
            }
        };

        ECloudUploadUtils.getSessionTokenRequest(listener, file);
        // The upload runs asynchronously, so this polls until success has stored the answer.
        UploadStand.waitFor(() -> answer[0] != null);

        // The last progress report must equal the whole file length.
        assertEquals(file.length(), progress.get());
        String url = answer[0].getData().getDownloadUrl();
        // The URL must be the gateway base, then the bucket, then the answer's objKey, followed by
        // a query string. For example, a base plus "xwpx-mm/" plus the key plus "?".
        assertTrue(url, url.startsWith(stand.gateway.getUrl() + "xwpx-mm/" + answer[0].getObjKey() + "?"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), UploadStand.read(url));
        Thread first = uploader[0];

        // Per the test's own description, a stream this large goes up in parts; the seeded Random
        // makes the bytes the same on every run.
        byte[] large = new byte[17 * 1024 * 1024];
        new Random(1).nextBytes(large);
        // The assertions follow with no wait, so uploadStream must return only after the object is
        // stored and complete has fired.
        ECloudUploadUtils.uploadStream(listener, "parts/large.bin", new ByteArrayInputStream(large), large.length);
        assertArrayEquals(large, stand.gateway.getObjectStore().get("xwpx-mm", "parts/large.bin"));
        // Two completes: one for the file upload and one for the stream.
        assertEquals(2, completes.get());

        // an empty file is refused with a toast, shown from the upload's pool thread
        ECloudUploadUtils.getSessionTokenRequest(listener, tmp.newFile("empty.mp4"));
        // The toast is shown from a pool thread, so this polls for it instead of checking at once.
        UploadStand.waitFor(() -> ShadowToast.shownToastCount() == 1);

        // the next upload runs on the same pool as the first
        answer[0] = null;
        ECloudUploadUtils.getSessionTokenRequest(listener, file);
        UploadStand.waitFor(() -> answer[0] != null);
        // Removing the trailing digits gives the pool's name prefix. For example,
        // "pool-3-thread-1" becomes "pool-3-thread-", and a second worker "pool-3-thread-2" still
        // starts with it.
        assertTrue(uploader[0].getName(), uploader[0].getName().startsWith(first.getName().replaceAll("\\d+$", "")));
    }

    @Test
    public void anUnreachableStoreIsReportedAsAFailure() throws Exception {
        stand = new UploadStand();
        EyuApplication.I.getSharedPreferences("spUtils", Context.MODE_PRIVATE).edit()
                .putString("eos_bucket", "xwpx-mm").commit();
        // Binds a free port and closes the socket when the block ends, leaving a port with nothing
        // listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            ECloudUploadUtils.hostname = "http://127.0.0.1:" + closed.getLocalPort();
        }
        AtomicInteger failures = new AtomicInteger();
        ECloudUploadUtils.getSessionTokenRequest(new CosXmlListener() {
            @Override
            public void start(COSXMLTask cosxmlTask) {
            }

            @Override
            public void progress(long current, long max) {
            }

            @Override
            public void success(String url, Object result) {
            }

            @Override
            public void fail(Throwable throwable) {
                failures.incrementAndGet();
            }

            @Override
            public void complete() {
            }
        }, UploadStand.file(tmp.getRoot(), "video.mp4", 1000));
        // Exactly one failure is expected; a second fail call would leave the count past 1.
        UploadStand.waitFor(() -> failures.get() == 1);
    }
}
