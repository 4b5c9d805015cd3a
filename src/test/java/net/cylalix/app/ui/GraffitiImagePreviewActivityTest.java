/*
 * Robolectric tests for the right button of GraffitiImagePreviewActivity, which offers to save the
 * picture currently on screen. A GatewayServer serves PNGs that TestImages generates in a
 * temporary folder, and their URLs are passed to launch as a JSON array of JSON strings. tearDown
 * stops the server and tears down Glide and the ImageLoader singleton, so no loader state carries
 * into the next test.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.TestImages;
import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.FileUtil;
import net.cylalix.app.widget.HackyViewPager;
import net.cylalix.stub.gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GraffitiImagePreviewActivityTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private GatewayServer gateway;

    @After
    public void tearDown() {
        if (gateway != null) {
            gateway.stop();
        }
        // Both image loaders keep process-wide state, so they are reset after each test.
        Glide.tearDown();
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void theRightButtonSavesTheCurrentItem() throws Exception {
        TestImages.png(served.getRoot(), "g0.png", 40, 30, Color.YELLOW);
        // The two images differ in width, 40 against 70, so the saved file's width shows which
        // item was saved.
        TestImages.png(served.getRoot(), "g1.png", 70, 20, Color.YELLOW);
        gateway = new GatewayServer(served.getRoot());
        gateway.start(0);
        JSONArray items = new JSONArray();
        for (int i = 0; i < 2; i++) {
            // Each entry is the object's string form rather than the object, so the array holds
            // JSON strings.
            items.put(new JSONObject().put("imageUrl", gateway.getUrl() + "files/g" + i + ".png").toString());
        }
        Activity host = Robolectric.setupActivity(Activity.class);
        // Opens on index 1, the 70-pixel image.
        GraffitiImagePreviewActivity.launch(host, items.toString(), 1);
        GraffitiImagePreviewActivity activity = Robolectric.buildActivity(GraffitiImagePreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        HackyViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        GraffitiImagePreviewActivity.PhotoViewAdapter adapter = (GraffitiImagePreviewActivity.PhotoViewAdapter) pager.getAdapter();
        // Waits until the current page's image view holds a drawable before saving is tried.
        TestImages.waitUntil(() -> adapter.getCurrentFragment() != null && adapter.getCurrentFragment().getView() != null
                && ((ImageView) adapter.getCurrentFragment().getView().findViewById(R.id.image)).getDrawable() != null);

        // The base folder is emptied first, so the single file that appears afterwards is the
        // saved one.
        File folder = TestImages.emptied(new File(FileUtil.BASEPATH));
        activity.findViewById(R.id.rightBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.savepic_tv).performClick();
        // Saving happens off the main thread, so the test polls until exactly one file exists.
        TestImages.waitUntil(() -> folder.listFiles() != null && folder.listFiles().length == 1);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the width.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(folder.listFiles()[0].getPath(), bounds);
        assertEquals(70, bounds.outWidth);
    }

    @Test
    public void theRightButtonDoesNothingWithoutPictures() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // An empty array with index 0 leaves the activity no picture to save.
        GraffitiImagePreviewActivity.launch(host, "[]", 0);
        GraffitiImagePreviewActivity activity = Robolectric.buildActivity(GraffitiImagePreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.rightBtn).performClick();
        // No dialog has been shown in this test, so the latest one is null.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
