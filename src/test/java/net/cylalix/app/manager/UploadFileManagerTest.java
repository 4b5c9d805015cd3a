/*
 * Runs UploadFileManager against an UploadStand. uploadNetdiskBaiduCloud sends a 300 KiB file to
 * the stand's store, reporting progress, and answers a file-centre record as JSON.
 * uploadBaiduCloud fails at once when no network is active. Calling
 * cancelBaiduCloudMultipartUpload from the first progress callback stops an 8 MiB upload with no
 * result, no failure and nothing stored. Recorder keeps each callback's values in volatile or
 * atomic fields, because upload threads may write them while the test thread reads them.
 */
package net.cylalix.app.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.http2.http.HttpException;
import net.cylalix.app.http2.http.ResponseInfo;
import net.cylalix.app.http2.http.callback.RequestCallBack;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.UploadStand;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadFileManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UploadStand stand;
    /**
     * JUnit makes a new instance for each test, so each test gets its own manager and Recorder.
     */
    private final UploadFileManager manager = new UploadFileManager();
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        stand = new UploadStand();
    }

    @After
    public void tearDown() {
        stand.stop();
    }

    @Test
    public void uploadSendsTheFileToCosAndAnswersTheFileCentreRecordWithProgress() throws Exception {
        File file = UploadStand.file(tmp.getRoot(), "lesson.mp4", 300 * 1024);
        // With this flag off, the object is expected under the "xwpx-web" bucket, as checked
        // below.
        manager.setAliYun(false);
        manager.uploadNetdiskBaiduCloud(file, recorder);
        // The upload is asynchronous, so this waits for onSuccess to store the answer.
        UploadStand.waitFor(() -> recorder.result != null);

        assertTrue(recorder.started);
        assertEquals(file.length(), recorder.loaded.get());
        JSONObject json = new JSONObject(recorder.result);
        assertEquals("lesson.mp4", json.getString("resourceName"));
        assertEquals(file.length(), json.getLong("resourceSize"));
        assertEquals("mp4", json.getString("resourceExt"));
        // The record is expected to carry the same value as both its id and its URL.
        assertEquals(json.getString("resourceId"), json.getString("resourceUrl"));
        assertEquals("2", json.getString("sourceFrom"));
        // The checksum in the answer must match FileUtil.getFileMD5 on the same file.
        assertEquals(FileUtil.getFileMD5(file), json.getString("md5"));
        // Store keys are the bucket, a slash and the objKey.
        assertTrue(stand.gateway.getObjectStore().keys().contains("xwpx-web/" + json.getString("objKey")));
        assertArrayEquals(Files.readAllBytes(file.toPath()), UploadStand.read(json.getString("downUrl")));
        assertNull(recorder.failure);
    }

    @Test
    public void offlineUploadFailsWithTheMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) EyuApplication.I.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the manager.
        shadowOf(cm).setActiveNetworkInfo(null);
        manager.uploadBaiduCloud(UploadStand.file(tmp.getRoot(), "a.mp3", 10), "u1", recorder);
        // The failure reaches the callback through the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("当前网络无法连接", recorder.failure);
        // onStart must not be called when the upload is refused before it begins.
        assertFalse(recorder.started);
    }

    @Test
    public void cancelStopsTheRunningUpload() throws Exception {
        // Cancels from inside the first progress report, so the upload is already running when the
        // cancel arrives.
        RequestCallBack<String> cancelling = new Recorder() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                manager.cancelBaiduCloudMultipartUpload();
            }
        };
        manager.uploadNetdiskBaiduCloud(UploadStand.file(tmp.getRoot(), "big.mp4", 8 * 1024 * 1024), cancelling);
        UploadStand.waitFor(() -> ((Recorder) cancelling).loaded.get() > 0);
        // Gives any late callback or part write a second to arrive before the test checks that
        // none did.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(((Recorder) cancelling).result);
        assertNull(((Recorder) cancelling).failure);
        // Nothing stored means cancelling stopped the upload before any object was completed.
        assertTrue(stand.gateway.getObjectStore().keys().isEmpty());
    }

    private static class Recorder extends RequestCallBack<String> {
        volatile boolean started;
        final AtomicLong loaded = new AtomicLong();
        volatile String result;
        volatile String failure;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Each progress report must be in the upload direction with current no greater than
            // total.
            assertTrue(isUploading);
            assertTrue(current <= total);
            loaded.set(current);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            result = responseInfo.result;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            failure = msg;
        }
    }
}
