package net.cylalix.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Image files and touches for the image viewer tests.
 */
public final class TestImages {

    private TestImages() {
    }

    /** Writes a one-colour PNG of the given size and returns its file. */
    public static File png(File dir, String name, int width, int height, int color) throws IOException {
        // Width and height must be positive or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Creates the folder so the first file in a new folder can be written.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Deletes the files in the folder (a save folder that earlier tests may have used). */
    public static File emptied(File folder) {
        // listFiles gives null for a missing folder, which is left as is. Only plain files and
        // empty subfolders are removed.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return folder;
    }

    /** Runs the main looper until the condition holds; loads and downloads finish on other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // Thirty seconds of wall-clock time, because loads on other threads run in real time, not
        // on the paused looper clock.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Each round runs whatever other threads posted to the main looper since the last
            // round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A short real sleep gives the worker threads time to make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger held down in the middle of the view until the long press fires. */
    public static void longPress(View view) {
        // Held for one second, longer than the long-press timeout.
        touch(view, Duration.ofSeconds(1));
    }

    /** A single tap in the middle of the view, then the wait that tells it from a double tap. */
    public static void tap(View view) {
        touch(view, Duration.ZERO);
        // Advancing past the double-tap timeout makes a listener that waits to rule out a second
        // tap fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void touch(View view, Duration held) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Both events share this down time so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(held);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
