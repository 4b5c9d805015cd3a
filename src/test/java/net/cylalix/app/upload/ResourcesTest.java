/*
 * Tests pure lookups in the upload code: icons chosen by file extension, and media kinds read from
 * names or bare extensions. It also covers WorkUtil's date difference, JSON field extraction,
 * letter-to-number conversion and rounding, including each one's answer for null, empty or
 * unparseable input.
 */
package net.cylalix.app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.cylalix.app.eyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void iconFollowsTheExtension() {
        // Extension matching ignores case: "DOCX" gets the doc icon, and null or an unknown
        // extension such as "exe" gets the generic icon.
        assertEquals(R.drawable.guidance_icon_doc, Resources.getResourceIcon("DOCX"));
        assertEquals(R.drawable.icon_work_extra_image, Resources.getResourceIcon("jpeg"));
        assertEquals(R.drawable.icon_work_extra_video, Resources.getResourceIcon("mp4"));
        assertEquals(R.drawable.icon_work_extra_other, Resources.getResourceIcon("exe"));
        assertEquals(R.drawable.icon_work_extra_other, Resources.getResourceIcon(null));
        ResourcesBean bean = new ResourcesBean();
        bean.setFileExt("pdf");
        assertEquals(R.drawable.icon_work_extra_pdf, bean.getResourceIcon());
    }

    @Test
    public void mediaKindsAndWorkRulesReadNamesDatesAndJson() {
        // Only the text after the last dot counts, ignoring case; a bare extension also works,
        // while a trailing dot or null is rejected.
        assertTrue(MediaUtils.isSupportPic("a.b.JPG"));
        assertTrue(MediaUtils.isSupportAudio("m4a"));
        assertTrue(MediaUtils.isSupportVideo("clip.mp4"));
        assertFalse(MediaUtils.isSupportPic("photo."));
        assertFalse(MediaUtils.isSupportVideo(null));

        // The times are dropped and the day difference is first minus second: March 1 to March 4
        // gives -3, and a date that cannot be parsed gives 0.
        assertEquals(-3, WorkUtil.getTwoDay("2024-03-01 08:00:00", "2024-03-04"));
        assertEquals(0, WorkUtil.getTwoDay("bad", "2024-03-04"));
        assertTrue(WorkUtil.isToday(WorkUtil.formatDate(System.currentTimeMillis(), WorkUtil.formatDateTime)));
        assertEquals("r1", WorkUtil.getResourceId("{\"resourceId\":\"r1\"}"));
        // JSON without a resourceId key yields an empty string, not null.
        assertEquals("", WorkUtil.getResourceId("{\"id\":1}"));
        assertEquals(12, WorkUtil.letterToNum("BC"));
        assertEquals(-1, WorkUtil.letterToNum(""));
        // One decimal place with halves rounded up: 0.15 becomes 0.2, compared with zero
        // tolerance.
        assertEquals(0.2, WorkUtil.roundNum(0.15), 0);
    }
}
