package net.cylalix.app.upload;

import static org.junit.Assert.assertEquals;

import net.cylalix.app.eyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void iconFollowsTheExtension() {
        assertEquals(R.drawable.guidance_icon_doc, Resources.getResourceIcon("DOCX"));
        assertEquals(R.drawable.icon_work_extra_image, Resources.getResourceIcon("jpeg"));
        assertEquals(R.drawable.icon_work_extra_video, Resources.getResourceIcon("mp4"));
        assertEquals(R.drawable.icon_work_extra_other, Resources.getResourceIcon("exe"));
        assertEquals(R.drawable.icon_work_extra_other, Resources.getResourceIcon(null));
        ResourcesBean bean = new ResourcesBean();
        bean.setFileExt("pdf");
        assertEquals(R.drawable.icon_work_extra_pdf, bean.getResourceIcon());
    }
}
