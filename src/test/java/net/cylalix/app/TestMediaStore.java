package net.cylalix.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * A media store made in a test: a subclass answers the queries, and the inserts where rows are
 * added; nothing is deleted or updated.
 */
public abstract class TestMediaStore extends ContentProvider {

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true marks the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // By default inserts add nothing and return null; subclasses override this where a test
        // needs rows added.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
