package net.cylalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyuApplicationTest {

    @Test
    public void objectCacheSavesReadsExpiresAndDeletes() {
        EyuApplication app = EyuApplication.I;
        ArrayList<String> list = new ArrayList<>();
        list.add("a");
        assertTrue(app.saveObject(list, "cache.test"));
        assertEquals(list, app.readObject("cache.test"));
        assertTrue(app.isExistDataCache("cache.test", 60000));

        File file = app.getFileStreamPath("cache.test");
        assertTrue(file.setLastModified(System.currentTimeMillis() - 120000));
        assertFalse(app.isExistDataCache("cache.test", 60000));
        assertNull(app.readObject("cache.test", 60000));
        assertEquals(list, app.readObject("cache.test"));

        assertTrue(app.delCache("cache.test"));
        assertNull(app.readObject("cache.test"));
    }
}
