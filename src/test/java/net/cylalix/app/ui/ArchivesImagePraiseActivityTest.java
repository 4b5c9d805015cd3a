/*
 * Opens ArchivesImagePraiseActivity with a picture list in the "imgurls" extra and a start
 * position in "index". It checks the position title and the save path: a long press, then the
 * dialog's save item, writes the shown picture as one file, toasts, and broadcasts a media scan.
 * It also checks that a tap finishes the screen and that a picture that fails to load hides its
 * second sibling view. Web pictures come from a GatewayServer that serves the temp folder under
 * "files/". Universal Image Loader's shared instance is destroyed after each test.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.TestImages;
import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.FileUtil;
import net.cylalix.app.widget.GalleryViewPager;
import net.cylalix.stub.gateway.GatewayServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchivesImagePraiseActivityTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private GatewayServer gateway;

    @After
    public void tearDown() {
        if (gateway != null) {
            gateway.stop();
        }
        // Destroying the shared loader makes the next test initialise it again.
        ImageLoader.getInstance().destroy();
    }

    private static ArchivesImagePraiseActivity open(ArrayList<String> images, int index) {
        Intent intent = new Intent(EyuApplication.I, ArchivesImagePraiseActivity.class)
                .putExtra("index", index).putStringArrayListExtra("imgurls", images);
        // setup runs create, start and resume, so the pager is laid out before the test looks at
        // it.
        return Robolectric.buildActivity(ArchivesImagePraiseActivity.class, intent).setup().get();
    }

    /** Long-presses the picture shown and picks "save" in the dialog; returns the folder's files. */
    private static File[] saveShownPicture(ArchivesImagePraiseActivity activity, File folder) throws Exception {
        // The folder is emptied first, so the single file waited for below is the new save.
        TestImages.emptied(folder);
        GalleryViewPager pager = activity.findViewById(R.id.view_pager);
        // Pictures load asynchronously, so this waits until the current page has a shown drawable.
        TestImages.waitUntil(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() != null
                && pager.mCurrentView.isShown());
        TestImages.longPress(pager.mCurrentView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.savepic_tv).performClick();
        // Saving runs off the test thread, so this waits for the folder to hold exactly one file.
        TestImages.waitUntil(() -> folder.listFiles() != null && folder.listFiles().length == 1);
        return folder.listFiles();
    }

    @Test
    public void showsWebPicturesFromTheIndexAndSavesOneToTheGallery() throws Exception {
        TestImages.png(served.getRoot(), "a.png", 40, 30, Color.GREEN);
        // The two pictures have different widths, 40 and 60, so the saved file's width shows which
        // one was saved.
        TestImages.png(served.getRoot(), "b.png", 60, 20, Color.GREEN);
        gateway = new GatewayServer(served.getRoot());
        gateway.start(0);
        // Index 1 opens on the second URL.
        ArchivesImagePraiseActivity activity = open(new ArrayList<>(Arrays.asList(
                gateway.getUrl() + "files/a.png", gateway.getUrl() + "files/b.png")), 1);

        // The title is the 1-based position, a slash, and the count.
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        File[] saved = saveShownPicture(activity, new File(FileUtil.BASEPATH));

        // A JPEG extension is expected even though the source is a PNG.
        assertTrue(saved[0].getName().endsWith(".jpg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        // Width 60 shows that b.png, the page opened at index 1, was the one saved.
        assertEquals(60, bounds.outWidth);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(EyuApplication.I).getBroadcastIntents();
        // The scan request is expected to be the most recent broadcast, naming the saved file's
        // path.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
    }

    @Test
    public void savesALocalPictureAndATapClosesAfterwards() throws Exception {
        // The space in the name is what the percent-encoded list entry below has to decode back
        // to.
        File picture = TestImages.png(EyuApplication.I.getFilesDir(), "c d.png", 30, 50, Color.GREEN);
        // the entry comes percent-encoded
        ArchivesImagePraiseActivity activity = open(new ArrayList<>(Arrays.asList(picture.getPath().replace(" ", "%20"))), 0);

        assertEquals("1/1", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Local pictures are expected in the "diandi" folder under homeFile, not in
        // FileUtil.BASEPATH.
        File[] saved = saveShownPicture(activity, new File(EyuApplication.homeFile, "diandi"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        // Width 30 matches the 30 by 50 source picture.
        assertEquals(30, bounds.outWidth);

        // The save path must not finish the activity; only the tap below should close it.
        assertFalse(activity.isFinishing());
        TestImages.tap(((GalleryViewPager) activity.findViewById(R.id.view_pager)).mCurrentView);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureThatFailsToLoadShowsThePlaceholderInsteadOfTheSpinner() throws Exception {
        gateway = new GatewayServer(served.getRoot());
        gateway.start(0);
        // Covers both a missing local path and a missing web URL.
        for (String missing : Arrays.asList(new File(served.getRoot(), "gone.png").getPath(), gateway.getUrl() + "files/gone.png")) {
            GalleryViewPager pager = open(new ArrayList<>(Arrays.asList(missing)), 0).findViewById(R.id.view_pager);
            TestImages.waitUntil(() -> pager.mCurrentView != null && pager.mCurrentView.isShown());
            // A failed load still leaves a drawable in the view.
            assertNotNull(pager.mCurrentView.getDrawable());
            // The parent's second child, which the test name calls the spinner, must be gone once
            // the load has failed.
            assertEquals(View.GONE, ((ViewGroup) pager.mCurrentView.getParent()).getChildAt(1).getVisibility());
        }
    }
}
