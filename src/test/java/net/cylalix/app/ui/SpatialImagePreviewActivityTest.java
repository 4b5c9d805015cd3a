/*
 * Checks the full-screen image preview, run under Robolectric. Each test writes real PNG files to
 * the app's files directory and launches the preview from a plain host activity. It then turns the
 * intent the host started into a fully set-up preview activity. The tests check the selected pager
 * page and the "position/total" title, wait for a page's image to load, and check that a tap on
 * the image closes the screen.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.TestImages;
import net.cylalix.app.eyu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpatialImagePreviewActivityTest {

    @After
    public void tearDown() {
        // Glide.tearDown releases the Glide singleton, so each test's preview builds a new one and
        // carries no request state over from the test before it.
        Glide.tearDown();
    }

    /**
     * The PNGs are p0.png, p1.png and so on, blue and 30 pixels high, each 10 pixels wider than
     * the last from 40. For example i = 2 gives 60x30, which is the 2:1 ratio the first test
     * checks on its third page.
     */
    private static ArrayList<String> images(int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File dir = EyuApplication.I.getFilesDir();
            paths.add(TestImages.png(dir, "p" + i + ".png", 40 + 10 * i, 30, Color.BLUE).getPath());
        }
        return paths;
    }

    /**
     * The launch lambda must start an activity from host; the shadow's next started intent is the
     * one built into the preview, through the whole lifecycle up to resume.
     */
    private static SpatialImagePreviewActivity open(Runnable launch, Activity host) {
        launch.run();
        return Robolectric.buildActivity(SpatialImagePreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads the first TextView among the title bar's direct children, and returns null if there is
     * none.
     */
    private static String title(SpatialImagePreviewActivity activity) {
        for (int i = 0; i < activity.titleBar.getChildCount(); i++) {
            if (activity.titleBar.getChildAt(i) instanceof TextView) {
                return ((TextView) activity.titleBar.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** The page of the given index once its image has loaded. */
    private static View page(SpatialImagePreviewActivity activity, int index) throws Exception {
        SpatialImagePreviewActivity.PhotoViewAdapter adapter =
                (SpatialImagePreviewActivity.PhotoViewAdapter) activity.mViewPager.getAdapter();
        // Polls until the adapter has a fragment for the index, that fragment has made its view,
        // and its imgView holds a drawable. Fragments and image loads can still be pending when
        // setup returns.
        TestImages.waitUntil(() -> adapter.getFragment(index) != null && adapter.getFragment(index).getView() != null
                && ((ImageView) adapter.getFragment(index).getView().findViewById(R.id.imgView)).getDrawable() != null);
        return adapter.getFragment(index).getView();
    }

    @Test
    public void opensAtTheGivenIndexCountsInTheTitleAndATapCloses() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        ArrayList<String> urls = images(3);
        SpatialImagePreviewActivity activity = open(() -> SpatialImagePreviewActivity.launch(host, urls, 1), host);

        // Launching at index 1 selects the second page, and the title reads index + 1 over the
        // list size, here "2/3".
        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertEquals("2/3", title(activity));
        // Moving the pager updates the title at once, with no looper idle needed before the check.
        activity.mViewPager.setCurrentItem(2);
        assertEquals("3/3", title(activity));

        View page = page(activity, 2);
        ImageView image = page.findViewById(R.id.imgView);
        // the third image is 60x30
        assertEquals(2 * image.getDrawable().getIntrinsicHeight(), image.getDrawable().getIntrinsicWidth());
        // Once the drawable is in place, the page's progress bar is gone.
        assertEquals(View.GONE, page.findViewById(R.id.progressBar1).getVisibility());
        assertFalse(activity.isFinishing());
        // A tap on the image finishes the preview.
        TestImages.tap(image);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensFromAPathList() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        ArrayList<String> paths = images(2);
        // launchWithPathList opens the same screen from a list of file paths; index 0 gives the
        // title "1/2".
        SpatialImagePreviewActivity activity = open(() -> SpatialImagePreviewActivity.launchWithPathList(host, paths, 0), host);

        assertEquals("1/2", title(activity));
        assertNotNull(((ImageView) page(activity, 0).findViewById(R.id.imgView)).getDrawable());
    }
}
