/*
 * Robolectric tests for BaiduUploadUtils.uploadFile. setUp writes a session id and the bucket
 * "xwpx-bos" into the "spUtils" preferences and makes a 70 KiB file; stand is stopped after each
 * test. The first test checks progress, the answer bean and a presigned URL whose download equals
 * the file. The second holds one upload inside its progress callback to show a second one does not
 * wait for it, then points endpoint at a closed port and expects fail.
 */
package net.cylalix.app.bdupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.cos.xml.transfer.COSXMLTask;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.callback.CosXmlListener;
import net.cylalix.app.upload.UploadStand;
import net.cylalix.app.upload.filemanager.FileCenteResourceResponseBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduUploadUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UploadStand stand;
    private File file;

    @Before
    public void setUp() throws Exception {
        stand = new UploadStand();
        EyuApplication.I.getSharedPreferences("spUtils", Context.MODE_PRIVATE).edit()
                .putString("bd_usessionid", "s1").putString("bd_bucke", "xwpx-bos").commit();
        // 70 × 1024 = 71680 bytes.
        file = UploadStand.file(tmp.getRoot(), "homework.pdf", 70 * 1024);
    }

    @After
    public void tearDown() {
        stand.stop();
    }

    @Test
    public void uploadPutsTheFileToTheBucketInSettingsAndAnswersAPresignedUrl() throws Exception {
        AtomicLong progress = new AtomicLong();
        // One-element arrays let the anonymous listener hand values back. They are written on the
        // upload's thread and read only after waitFor sees the answer.
        FileCenteResourceResponseBean[] answer = new FileCenteResourceResponseBean[1];
        String[] url = new String[1];

        BaiduUploadUtils.uploadFile(new CosXmlListener() {
            @Override
            public void start(COSXMLTask cosxmlTask) {
            }

            @Override
            public void progress(long current, long max) {
                progress.set(current);
            }

            @Override
            public void success(String s, Object result) {
                url[0] = s;
                answer[0] = (FileCenteResourceResponseBean) result;
            }

            @Override
            public void fail(Throwable throwable) {
                throw new AssertionError("upload failed");
            }

            @Override
            public void complete() {
            }
        }, file);
        UploadStand.waitFor(() -> answer[0] != null);

        // The last progress report equals the file length, so progress reaches the full size.
        assertEquals(file.length(), progress.get());
        assertEquals(file.getAbsolutePath(), answer[0].getLocalpath());
        assertTrue(answer[0].getObjKey().endsWith(".pdf"));
        assertEquals(url[0], answer[0].getData().getDownloadUrl());
        // The URL is the gateway URL, then "v1/", the bucket from preferences, the object key, and
        // a security-token query.
        assertTrue(url[0], url[0].startsWith(stand.gateway.getUrl() + "v1/xwpx-bos/" + answer[0].getObjKey() + "?x-bce-security-token="));
        // Downloading the presigned URL returns exactly the uploaded bytes.
        assertArrayEquals(Files.readAllBytes(file.toPath()), UploadStand.read(url[0]));
    }

    @Test
    public void aSecondUploadDoesNotWaitForTheFirstAndAnUnreachableStoreFails() throws Exception {
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger successes = new AtomicInteger();
        AtomicInteger failures = new AtomicInteger();
        CosXmlListener listener = new CosXmlListener() {
            @Override
            public void start(COSXMLTask cosxmlTask) {
            }

            // The first upload's progress signals running and then blocks for up to 10 s on
            // release, holding it mid-send. A later upload's progress also waits on the same latch
            // until release.
            @Override
            public void progress(long current, long max) {
                running.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void success(String s, Object result) {
                successes.incrementAndGet();
            }

            @Override
            public void fail(Throwable throwable) {
                failures.incrementAndGet();
            }

            @Override
            public void complete() {
            }
        };

        BaiduUploadUtils.uploadFile(listener, file);
        UploadStand.waitFor(() -> running.getCount() == 0);
        // from the main thread while the first one is sending
        BaiduUploadUtils.uploadFile(listener, file);
        // The second call has returned on the main thread while the first is still held, and
        // neither upload has succeeded yet.
        assertEquals(0, successes.get());
        release.countDown();
        UploadStand.waitFor(() -> successes.get() == 2);

        // the store is not reachable: the bucket check fails and the listener hears it
        try (ServerSocket closed = new ServerSocket(0)) {
            BaiduUploadUtils.endpoint = "http://127.0.0.1:" + closed.getLocalPort();
        }
        BaiduUploadUtils.uploadFile(listener, file);
        // The unreachable store yields exactly one fail call to the listener.
        UploadStand.waitFor(() -> failures.get() == 1);
    }
}
