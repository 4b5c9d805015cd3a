package net.cylalix.app.upload.filemanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.eyu.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Files for the pickers to list, and the rows they draw. */
public final class FilePickerTesting {

    private FilePickerTesting() {
    }

    /**
     * On a device the caller gets the result as it is parcelled when the picker finishes (the
     * pickers clear their static selection right after); Robolectric hands on the Intent itself.
     */
    @Implements(Activity.class)
    public static class ShadowParcelledResult extends ShadowActivity {
        @Implementation
        @Override
        protected void finish() {
            // Reads the result before super.finish(), while it can still be replaced.
            Intent data = getResultIntent();
            if (data != null) {
                Parcel parcel = Parcel.obtain();
                data.writeToParcel(parcel, 0);
                // Rewinds so the Intent is read from the start of what was written.
                parcel.setDataPosition(0);
                // The caller receives this copy, so later changes to the original Intent's
                // contents do not reach it.
                setResult(getResultCode(), Intent.CREATOR.createFromParcel(parcel));
                // Returns the parcel to its pool once the copy exists.
                parcel.recycle();
            }
            super.finish();
        }
    }

    /** A file under the storage root the pickers browse (the app's folder without legacy storage). */
    public static File file(String path, long lastModifiedSeconds) throws IOException {
        // The root follows the same storage switch the app uses.
        File root = EyuApplication.notExternalStorageLegacy ? EyuApplication.homeFile : Environment.getExternalStorageDirectory();
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // The content is the path's bytes, so every file is non-empty.
        Files.write(file.toPath(), path.getBytes());
        // setLastModified takes milliseconds, hence the factor of 1000.
        file.setLastModified(lastModifiedSeconds * 1000);
        return file;
    }

    /** Each drawn row: its title, with the source label when one shows. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Fails through row() when a position has no bound view.
            View row = row(list, i);
            String text = ((TextView) row.findViewById(R.id.title)).getText().toString();
            TextView source = row.findViewById(R.id.resource);
            if (source != null && source.getVisibility() == View.VISIBLE) {
                text += " " + source.getText();
            }
            rows.add(text);
        }
        return rows;
    }

    public static View row(RecyclerView list, int position) {
        View row = rowView(list, position);
        assertTrue("no row " + position, row != null);
        return row;
    }

    public static View rowView(RecyclerView list, int position) {
        // The list is measured and laid out by hand so that it binds its rows. Rows past 4000 px
        // stay unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position is not bound.
        return holder == null ? null : holder.itemView;
    }

    /** Runs the main looper until the condition holds; the lists load on a background task. */
    public static void waitFor(BooleanSupplier condition) {
        // A 10 s wall-clock cap on the polling.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so one that already holds costs no
        // looper time.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    public static void idle() {
        // Each turn advances the main looper clock by 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
