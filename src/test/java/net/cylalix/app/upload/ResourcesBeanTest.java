/*
 * Tests ResourcesBean's file paths and FileUtil's opening of downloaded files. The first test
 * builds a bean and watches its local path and player URL change once the download file exists.
 * The second creates a file under the resources folder and checks the viewing Intent that openFile
 * starts.
 */
package net.cylalix.app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.FileProviderReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ResourcesBeanTest {

    @Before
    public void resetFileProvider() {
        // Runs before each test; the second test depends on the FileProvider to build a content
        // URI.
        FileProviderReset.reset();
    }

    @Test
    public void videoPlaysTheDownloadedFileOnceItExists() throws Exception {
        ResourcesBean bean = new ResourcesBean();
        bean.setFid("f1");
        bean.setFileExt("mp4");
        bean.setPrevUrl("http://127.0.0.1/preview/f1.mp4");
        bean.setDownUrl("http://127.0.0.1/down/f1.mp4");
        File file = new File(bean.getDownLoadFilePath());
        // The download path joins the resources folder with fid and extension: "f1" and "mp4" give
        // "f1.mp4".
        assertEquals(new File(FileUtil.getResourcesFilePath(), "f1.mp4"), file);
        // With no file on disk yet, there is no local path and the player falls back to the
        // preview URL.
        assertNull(bean.getLocalPath());
        assertEquals("http://127.0.0.1/preview/f1.mp4", bean.getVideoPlayerUrl());

        // Creating the file alone switches both getters to its absolute path, so the bean checks
        // the disk each time it is asked.
        assertTrue(file.createNewFile());
        assertEquals(file.getAbsolutePath(), bean.getLocalPath());
        assertEquals(file.getAbsolutePath(), bean.getVideoPlayerUrl());
    }

    @Test
    public void downloadedFileOpensInAnotherAppThroughTheFileProvider() throws Exception {
        File file = new File(FileUtil.getResourcesFilePath(), "a.pdf");
        assertTrue(file.createNewFile());

        FileUtil.openFile(EyuApplication.I, file);

        Intent intent = Shadows.shadowOf(EyuApplication.I).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("net.cylalix.app.eyu.trainingjg.fileprovider", uri.getAuthority());
        // Masks out the read-grant flag, so the app receiving the content URI can read the file.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
