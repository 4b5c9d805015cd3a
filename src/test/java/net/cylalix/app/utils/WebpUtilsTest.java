/*
 * Tests WebpUtils decoding and ArchivesUtil's image-loader options against a real WebP file.
 * Before each test a 3×2 lossless WebP is written, all red except one blue pixel at (1,1), so
 * decoded pixels can be compared exactly. The loader test also checks that a placeholder shows
 * before the image arrives.
 */
package net.cylalix.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebpUtilsTest {

    /**
     * Rewritten by writeWebp before every test.
     */
    private File webp;

    @Before
    public void writeWebp() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.setPixel(1, 1, Color.BLUE);
        webp = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "pic.webp");
        try (OutputStream out = new FileOutputStream(webp)) {
            // Lossless encoding keeps the exact colours, so the pixel equality checks below hold.
            bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out);
        }
    }

    @Test
    public void webpBytesDecodeToTheirPixels() throws Exception {
        // streamToBytes reads the whole stream, and webpToBitmap decodes those bytes back to 3×2
        // with the same red and blue pixels.
        Bitmap bitmap = WebpUtils.webpToBitmap(WebpUtils.streamToBytes(new FileInputStream(webp)));
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(Color.BLUE, bitmap.getPixel(1, 1));
    }

    @Test
    public void bytesThatAreNoWebpGiveNoBitmap() {
        // Bytes that are not a WebP must give null rather than an exception.
        assertNull(WebpUtils.webpToBitmap("no picture".getBytes()));
    }

    @Test
    public void webpOptionsShowThePlaceholderThenTheImage() throws Exception {
        ImageView view = new ImageView(ApplicationProvider.getApplicationContext());
        ImageLoader.getInstance().displayImage("file://" + webp, view, ArchivesUtil.defaultOptions(true));
        // Right after displayImage the view holds a 48-pixel-wide placeholder, since the real
        // image loads asynchronously.
        assertEquals(48, view.getDrawable().getIntrinsicWidth());
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper, until the 3-pixel-wide decoded image
        // replaces the placeholder.
        while (((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() != 3
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Color.BLUE, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1));
    }
}
