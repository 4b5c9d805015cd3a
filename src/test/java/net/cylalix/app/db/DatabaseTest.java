/*
 * Checks two storage paths. The first writes a ResourcesBean through a greenDAO session and reads
 * it back, including its tag lists. The second uses DownloadInfoDbHelper's static calls, which
 * keep one path per key and count against the app-wide session from DbManager.
 */
package net.cylalix.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.db.greendao.DaoMaster;
import net.cylalix.app.db.greendao.DaoSession;
import net.cylalix.app.db.greendao.ResourcesBeanDao;
import net.cylalix.app.upload.ResourcesBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void resourceWithTagListsSurvivesTheDatabase() {
        // A null name makes Android's SQLiteOpenHelper open an in-memory database, so each run
        // starts empty.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ApplicationProvider.getApplicationContext(), null);
        DaoSession session = new DaoMaster(helper.getWritableDb()).newSession();
        ResourcesBeanDao dao = session.getResourcesBeanDao();

        ResourcesBean bean = new ResourcesBean();
        bean.setTitle("课件.pdf");
        bean.setResourceType(8);
        bean.setFileLength(123456789L);
        // The second tag contains a comma, so the round trip shows that the stored form keeps list
        // entries intact.
        bean.setTagNameList(Arrays.asList("语文", "一年级,上册"));
        // A null list is expected to come back as null, not as an empty list.
        bean.setTagIdList(null);
        bean.setIsFirstFile(true);
        bean.setDownUrl("http://127.0.0.1/f.pdf");
        long id = dao.insert(bean);
        // Clearing the session empties greenDAO's identity scope, so load builds a new object from
        // the row instead of returning the cached instance.
        session.clear();

        ResourcesBean read = dao.load(id);
        assertEquals("课件.pdf", read.getTitle());
        assertEquals(8, read.getResourceType());
        assertEquals(123456789L, read.getFileLength());
        assertEquals(Arrays.asList("语文", "一年级,上册"), read.getTagNameList());
        assertNull(read.getTagIdList());
        assertTrue(read.getIsFirstFile());
        assertEquals("http://127.0.0.1/f.pdf", read.getDownUrl());
        // These queries check that type and title are stored as searchable columns, not only as
        // loadable values.
        assertEquals(1, dao.queryBuilder().where(ResourcesBeanDao.Properties.ResourceType.eq(8)).count());
        assertNotNull(dao.queryBuilder().where(ResourcesBeanDao.Properties.Title.eq("课件.pdf")).unique());
        helper.close();
    }

    @Test
    public void downloadRecordIsKeptOncePerUrl() {
        // There is no session setup here, because DownloadInfoDbHelper works on the session
        // DbManager gives for EyuApplication.I.
        DownloadInfoDbHelper.insertInfo("res-1", "/a/old.pdf");
        // A second insert for the same key is expected to replace the path, not to add a row.
        DownloadInfoDbHelper.insertInfo("res-1", "/a/new.pdf");
        DownloadInfoDbHelper.insertInfo("res-2", "/a/other.pdf");

        assertEquals("/a/new.pdf", DownloadInfoDbHelper.queryPathByUrl("res-1"));
        assertEquals("/a/other.pdf", DownloadInfoDbHelper.queryPathByUrl("res-2"));
        // A key that was never inserted answers null.
        assertNull(DownloadInfoDbHelper.queryPathByUrl("res-3"));
        // Two rows for three inserts confirms that the repeated key was overwritten.
        assertEquals(2, DbManager.getDaoSession(EyuApplication.I).getDownloadInfoDao().count());
    }
}
