/*
 * Robolectric test for ShowImageViewPageAdapter: a 20×40 cyan PNG in the activity's files folder
 * becomes one ImageItem in a ViewPager. The test waits until the page exists and its ImageView has
 * a drawable, then taps it and expects the tap listener to receive that same ImageView.
 */
package net.cylalix.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import net.cylalix.app.TestImages;
import net.cylalix.app.eyu.R;
import net.cylalix.app.imageselect.ImageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowImageViewPageAdapterTest {

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance, and tearDown drops it so the next test starts with
        // a fresh one.
        Glide.tearDown();
    }

    @Test
    public void showsThePickedImagesAndPassesATapOn() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String path = TestImages.png(activity.getFilesDir(), "q.png", 20, 40, Color.CYAN).getPath();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        List<Object> taps = new ArrayList<>();
        pager.setAdapter(new ShowImageViewPageAdapter(Arrays.asList(new ImageItem("q", path, 0, 0)),
                activity, taps::add));

        // Glide decodes off the main thread, so waitUntil keeps idling the main looper until the
        // page is instantiated and the image is set.
        TestImages.waitUntil(() -> pager.getChildCount() == 1
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
        ImageView image = pager.getChildAt(0).findViewById(R.id.image);
        // tap also waits 500 ms, so the touch counts as a single tap and not the first half of a
        // double tap.
        TestImages.tap(image);
        assertEquals(1, taps.size());
        assertSame(image, taps.get(0));
    }
}
