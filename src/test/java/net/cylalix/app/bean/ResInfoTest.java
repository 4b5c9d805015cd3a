/*
 * Parses one boutique JSON record with ResInfo.parseDataFromBoutiqueJson, checks the fields read
 * from it, then checks how toResourcesBean maps them onto a ResourcesBean. It also checks that
 * Gson fills a ResInfo from a shorter set of keys.
 */
package net.cylalix.app.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import net.cylalix.app.upload.ResourcesBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResInfoTest {

    @Test
    public void boutiqueJsonBecomesAResourcesBean() throws Exception {
        // Unquoted keys and single quotes are accepted by org.json's lenient parser. resIdList and
        // thumbnailUrlList hold JSON arrays written as strings, and most counts are strings while
        // fileLength is a number.
        JSONObject json = new JSONObject("{productCode:'P1',productName:'课程包',score:'4.5',createTime:'2024-03-05',"
                + "commentCount:'3',downCount:'7',fileName:'讲义.pdf',fileSize:'1.2M',fileLength:1258291,"
                + "downloadUrl:'http://127.0.0.1/d/a.pdf',fileExt:'pdf',resIdList:'[\"r9\",\"r10\"]',imageUrl:'',"
                + "thumbnailUrlList:'[\"http://127.0.0.1/t.png\"]',classificationId:'c1',classificationName:'语文',"
                + "collectedCount:'2',fid:'f1',title:'',intro:'',chapterId:'ch1',chapterName:'第一章',"
                + "modifyTime:'2024-04-01',viewCount:'11',collect:true,userName:'王老师',"
                + "resPreviewUrlPhone:'http://127.0.0.1/p/a.html'}");
        ResInfo info = ResInfo.parseDataFromBoutiqueJson(json);
        // Expects "r9", the first entry of the resIdList string. The title is expected from
        // productName because title is empty.
        assertEquals("r9", info.getResId());
        assertEquals("课程包", info.getTitle());
        assertTrue(info.isCollect());
        // downCount is compared with an int, so the string "7" must end up numeric.
        assertEquals(7, info.downCount);

        ResourcesBean bean = info.toResourcesBean();
        assertEquals("r9", bean.getResId());
        assertEquals("课程包", bean.getTitle());
        // A fixed source label that does not appear anywhere in the JSON.
        assertEquals("教材资源", bean.getResSource());
        assertEquals(1258291, bean.getFileLength());
        assertEquals("http://127.0.0.1/d/a.pdf", bean.getDownUrl());
        // office files preview through the phone page
        assertEquals("http://127.0.0.1/p/a.html", bean.getPrevUrl());
        // The thumbnail is expected to be the first entry of thumbnailUrlList.
        assertEquals("http://127.0.0.1/t.png", bean.getThumbnailUrl());
        assertEquals("王老师", bean.getUserName());

        // Gson takes the alternate keys
        ResInfo parsed = new Gson().fromJson("{userId:'u1',downloadUrl:'http://127.0.0.1/d/b.mp4',fileExt:'mp4'}", ResInfo.class);
        assertEquals("u1", parsed.toResourcesBean().getUserId());
        // The JSON has no thumbnail list, so for this mp4 the bean's thumbnail is expected to
        // equal the download URL.
        assertEquals("http://127.0.0.1/d/b.mp4", parsed.toResourcesBean().getThumbnailUrl());
    }
}
