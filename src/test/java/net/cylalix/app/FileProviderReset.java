package net.cylalix.app;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider caches the folders of its authority in a static map, while Robolectric gives every
 * test new app folders: tests that share files through the FileProvider clear it first.
 */
public final class FileProviderReset {

    private FileProviderReset() {
    }

    /**
     * The map is static, so the field is read with a null instance.
     */
    public static void reset() {
        try {
            // The private field is found by name. If it is absent, the test fails with an
            // AssertionError instead of running on stale folders.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
