/*
 * Checks that the app warns the user once it falls into the background. A PrivacyActivity is
 * started, and the process list is faked so this app's own process reports IMPORTANCE_CACHED. The
 * activity is then paused and stopped. The test expects the background-warning toast and a
 * non-zero EyuApplication.stayTime, which must still be 0 while the activity is in front.
 */
package net.cylalix.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.ui.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BaseAppLifeCycleTest {

    @Test
    public void leavingTheAppWarnsOnceItIsInTheBackground() {
        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        // Advances the main looper 600 ms so any delayed checks posted during setup run before
        // stayTime is asserted as still 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, EyuApplication.stayTime);

        // Builds a process entry for this package and pid only, so the fake ActivityManager
        // reports the app itself as cached, the state treated here as being in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                EyuApplication.I.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) EyuApplication.I.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // The process list is faked before pause and stop, so whatever runs on stop already sees
        // the cached importance.
        controller.pause().stop();
        // Runs the posted work for another 600 ms, which must cover the delay before the toast
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals("e育培训已转入后台，请注意使用安全！", ShadowToast.getTextOfLatestToast());
        assertNotEquals(0, EyuApplication.stayTime);
    }
}
