/*
 * Tests video thumbnails against Robolectric's shadow MediaMetadataRetriever, which serves
 * registered frames and metadata by path or URL. No real media file is needed. The local test
 * loads a thumbnail into an ImageView in the background and then checks the synchronous helpers;
 * the network test checks which frame is taken and how it is scaled.
 */
package net.cylalix.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class VideoThumbnailUtilsTest {

    @Test
    public void localVideoThumbnailsAreTakenAndLoadedIntoTheImageView() throws Exception {
        // The file is never written; the shadow retriever keys its frames and metadata by this
        // path string.
        String path = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "clip.mp4").getPath();
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // Frames are registered at two times because the helpers tested below may ask for
        // different ones.
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ImageView view = new ImageView(ApplicationProvider.getApplicationContext());

        // The thumbnail arrives asynchronously, so the loop sleeps and idles the main looper, for
        // at most 10 s, until the drawable is posted.
        VideoThumbnailUtils.loadVideoThumb(path, view, 160, 120);
        long end = System.currentTimeMillis() + 10000;
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap thumb = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The 320×240 frame must be scaled to exactly the requested 160×120.
        assertEquals(160, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
        // Without a requested size the full 320-wide frame comes back.
        assertEquals(320, VideoUtils.getVideoThumbnail(path).getWidth());
        Bitmap mini = VideoUtils.getVideoThumbnail(path, 100, 80, MediaStore.Images.Thumbnails.MINI_KIND);
        assertEquals(100, mini.getWidth());
        assertEquals(80, mini.getHeight());
        // A path with no registered frames must give null rather than throw.
        assertNull(VideoThumbnailUtils.createVideoThumbnail(path + ".missing"));
    }

    @Test
    public void networkThumbnailTakesTheLaterFrameScaledToTheWidth() {
        // Nothing listens on port 9; the shadow retriever answers by URL without any network
        // access.
        String url = "http://127.0.0.1:9/clip.mp4";
        ShadowMediaMetadataRetriever.addFrame(url, 1, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(url, 4000, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));

        // The later 640×480 frame is taken and scaled to width 320, so its height becomes 480 ×
        // 320/640 = 240. The earlier 640×360 frame would have given 180.
        Bitmap thumb = VideoThumbnailUtils.getNetVideoBitMap(url, 320, 0);
        assertEquals(320, thumb.getWidth());
        assertEquals(240, thumb.getHeight());
    }
}
