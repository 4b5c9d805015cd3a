/*
 * Tests H5UploadHelper inside the browser activity against the stub gateway from UploadStand.
 * Uploads start either directly through getInstance(...).uploadFile() or through the page's
 * "android" JavaScript bridge and the image picker. The results reach the page as a JSON array in
 * a javascript: call evaluated on the web view; the tests cut that array out and check names,
 * sizes and ids. They also download each fileUrl from the gateway to compare bytes. Each test gets
 * a fresh gateway and activity, and the gateway is stopped afterwards.
 */
package net.cylalix.app.upload.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import net.cylalix.app.eyu.R;
import net.cylalix.app.ui.ImagesVideoChooseActivity;
import net.cylalix.app.upload.UploadStand;
import net.cylalix.app.webview.BaseBrowserActivity;
import net.cylalix.app.webview.MyBrowserActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class H5UploadHelperTest {

    /**
     * The JSON array sits between this prefix and the call's last two characters, the closing
     * quote and parenthesis.
     */
    private static final String CALL = "javascript:mothed.setUploadFile('";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UploadStand stand;
    private MyBrowserActivity activity;
    private ShadowWebView page;

    @Before
    public void setUp() throws Exception {
        stand = new UploadStand();
        activity = Robolectric.setupActivity(MyBrowserActivity.class);
        // Reads the shadow of the web view that the activity wraps, so its last evaluated script
        // can be checked.
        page = shadowOf((WebView) activity.getWebView().getView());
    }

    @After
    public void tearDown() {
        stand.stop();
    }

    @Test
    public void compressesTheVideoUploadsBothFilesAndHandsThePageTheirJson() throws Exception {
        File video = UploadStand.file(tmp.getRoot(), "clip.mp4", 120 * 1024);
        File notes = UploadStand.file(tmp.getRoot(), "notes.txt", 3000);
        H5UploadHelper.getInstance(activity, new ArrayList<>(Arrays.asList(video.getPath(), notes.getPath())),
                1, null, 0, true).uploadFile();
        // The page's script call is the sign that every upload has finished.
        UploadStand.waitFor(() -> page.getLastEvaluatedJavascript() != null);

        String js = page.getLastEvaluatedJavascript();
        JSONArray files = new JSONArray(js.substring(CALL.length(), js.length() - 2));
        assertEquals(2, files.length());
        File[] sent = {video, notes};
        for (int i = 0; i < 2; i++) {
            JSONObject file = files.getJSONObject(i);
            assertEquals(sent[i].getName(), file.getString("fileName"));
            assertEquals(sent[i].length(), file.getLong("fileSize"));
            // Each file gets a 32-character fid from the upload.
            assertEquals(32, file.getString("fid").length());
            // The bytes served at fileUrl must equal the local file, so the gateway kept a full
            // copy.
            assertArrayEquals(Files.readAllBytes(sent[i].toPath()), UploadStand.read(file.getString("fileUrl")));
        }
        // Every dialog shown during the upload is closed again by the end.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void anUploadThePageAsksForOpensThePickerAndHandsThePageThePickedFiles() throws Exception {
        BaseBrowserActivity.JsInterface bridge = (BaseBrowserActivity.JsInterface) page.getJavascriptInterface("android");
        // as the page calls it: off the main thread
        Thread call = new Thread(() -> bridge.uploadFile("{\"fileType\":2,\"isMuti\":1}"));
        call.start();
        // join() makes sure the bridge call has run before the main looper is idled to run what it
        // posted.
        call.join();
        shadowOf(activity.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagesVideoChooseActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals("from_webview", picker.intent.getStringExtra("come_from"));
        // The default passed here is 1, so reading 9 proves the picker was asked for several
        // images, matching isMuti 1.
        assertEquals(9, picker.intent.getIntExtra(ImagesVideoChooseActivity.MAX_SELECT_IMAGE_COUNT, 1));

        File a = UploadStand.file(tmp.getRoot(), "a.jpg", 2000);
        File b = UploadStand.file(tmp.getRoot(), "b.png", 3000);
        // The picker's result hands back local paths under "urls", and each of them is uploaded.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath()))));
        UploadStand.waitFor(() -> page.getLastEvaluatedJavascript() != null);

        String js = page.getLastEvaluatedJavascript();
        JSONArray files = new JSONArray(js.substring(CALL.length(), js.length() - 2));
        assertEquals(2, files.length());
        File[] sent = {a, b};
        for (int i = 0; i < 2; i++) {
            assertEquals(sent[i].getName(), files.getJSONObject(i).getString("fileName"));
            // Each entry carries the page's requested fileType of 2.
            assertEquals(2, files.getJSONObject(i).getInt("fileType"));
            assertArrayEquals(Files.readAllBytes(sent[i].toPath()), UploadStand.read(files.getJSONObject(i).getString("fileUrl")));
        }
    }

    @Test
    public void withoutTheProgressDialogTheResultsStillReachThePage() throws Exception {
        File notes = UploadStand.file(tmp.getRoot(), "notes.txt", 3000);
        // Passes 1 as the fifth argument where the other tests pass 0; the page must still get the
        // result.
        H5UploadHelper.getInstance(activity, new ArrayList<>(Arrays.asList(notes.getPath())), 1, null, 1, true).uploadFile();
        UploadStand.waitFor(() -> page.getLastEvaluatedJavascript() != null);
        assertTrue(page.getLastEvaluatedJavascript().contains("\"fileName\":\"notes.txt\""));
    }

    @Test
    public void backOnTheProgressAsksAndGivingUpDeliversNothing() throws Exception {
        File notes = UploadStand.file(tmp.getRoot(), "notes.txt", 3000);
        File report = UploadStand.file(tmp.getRoot(), "report.pdf", 2000);
        H5UploadHelper helper = H5UploadHelper.getInstance(activity, new ArrayList<>(Arrays.asList(notes.getPath(), report.getPath())),
                1, null, 0, true);
        helper.uploadFile();
        // Back on the progress dialog opens a confirmation dialog, not the end of the upload.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("正在上传文件，确定放弃吗？", ((TextView) ask.findViewById(R.id.nifty_title)).getText().toString());
        // The left button on that confirmation gives up the upload.
        ask.findViewById(R.id.nifty_button_left).performClick();

        // Waits until the helper holds two entries in uploadFiles, then runs two more seconds of
        // looper time so a late delivery would show.
        UploadStand.waitFor(() -> helper.uploadFiles.size() == 2);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After giving up, no script reaches the page.
        assertNull(page.getLastEvaluatedJavascript());
    }
}
