/*
 * Loads a 50 by 25 red PNG from app files through GlideLoader into a 100 by 100 ImageView with
 * CENTER scale. It checks that the listener hears start and then onResourceReady with a Drawable,
 * both given the path. It also checks that the bitmap shown keeps the 2:1 shape and the colour.
 */
package net.cylalix.app.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.TestImages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlideLoaderTest {

    @After
    public void tearDown() {
        // Releases Glide's shared instance so the next test builds a fresh one.
        Glide.tearDown();
    }

    @Test
    public void loadsALocalFileIntoAnImageViewAndCallsItsListener() throws Exception {
        String path = TestImages.png(EyuApplication.I.getFilesDir(), "a.png", 50, 25, Color.RED).getPath();
        ImageView imageView = new ImageView(EyuApplication.I);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // Fixed layout params give the load a target size, since the view is never measured on
        // screen.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        List<Object> calls = new ArrayList<>();

        GlideLoader.with(EyuApplication.I).load(path).listener(new RequestListener() {
            @Override
            public void start(Object url) {
                calls.add("start " + url);
            }

            @Override
            public boolean onResourceReady(Object target, Object url) {
                calls.add("ready " + url);
                calls.add(target);
                return false;
            }
        }).into(imageView);

        // Loading is asynchronous, so this waits until the drawable is set.
        TestImages.waitUntil(() -> imageView.getDrawable() != null);
        assertEquals("start " + path, calls.get(0));
        assertEquals("ready " + path, calls.get(1));
        assertTrue(calls.get(2) instanceof Drawable);
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // Width twice the height: the 50 by 25 ratio survives, whatever size the bitmap was scaled
        // to.
        assertEquals(2 * shown.getHeight(), shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }
}
