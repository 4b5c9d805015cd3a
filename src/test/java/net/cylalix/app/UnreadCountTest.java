/*
 * Robolectric tests for the unread message count. Messages are delivered through ImStandIn to the
 * logged-in jg_1. setForeground decides what the process looks like to the ActivityManager, and
 * lastBadge reads the newest badge broadcast. The first test moves the browser activity between
 * background and foreground and checks both the push badge and the broadcast. The second checks
 * the count the web page receives.
 */
package net.cylalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.webkit.WebView;

import net.cylalix.app.im.ImTestBase;
import net.cylalix.app.thirdpush.OfflineMessageDispatcher;
import net.cylalix.app.webview.MyBrowserActivity;
import net.cylalix.stub.ImStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnreadCountTest extends ImTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs one RunningAppProcessInfo for this pid with FOREGROUND or CACHED importance, so the
     * app's foreground check sees the chosen state.
     */
    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Scans broadcasts newest first and returns the "badge_count" of the latest
     * ACTION_BADGE_COUNT_UPDATE, or -1 when there is none.
     */
    private int lastBadge() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (OfflineMessageDispatcher.ACTION_BADGE_COUNT_UPDATE.equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    @Test
    public void inTheBackgroundPushAndBadgeGetTheUnreadCountAndTheForegroundClearsThem() {
        login("jg_1");
        ImStandIn.deliverMessage("jg_1", "jg_2", null, "作业已发布", null, null);
        ImStandIn.deliverMessage("jg_1", "jg_3", null, "请查收通知", null, null);
        setForeground(true);
        ActivityController<MyBrowserActivity> browser = Robolectric.buildActivity(MyBrowserActivity.class).setup();

        setForeground(false);
        // The activity goes to the background while the process reports CACHED. The 600 ms idle
        // lets delayed work run, after which the push badge holds the two unread messages.
        browser.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Integer.valueOf(2), ImStandIn.pushBadge());
        // A third message in the background raises the badge broadcast to 3 without any looper
        // idling.
        ImStandIn.deliverMessage("jg_1", "jg_2", null, "明天交", null, null);
        assertEquals(3, lastBadge());

        // Back in the foreground, the push badge is cleared to null and a 0 badge is broadcast.
        setForeground(true);
        browser.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(ImStandIn.pushBadge());
        assertEquals(0, lastBadge());
    }

    @Test
    public void theWebShellGetsTheUnreadCount() {
        login("jg_1");
        ImStandIn.deliverMessage("jg_1", "jg_2", null, "作业已发布", null, null);
        ImStandIn.deliverMessage("jg_1", "jg_2", null, "明天交", null, null);
        MyBrowserActivity browser = Robolectric.setupActivity(MyBrowserActivity.class);

        // Two messages from the same sender count as 2, and the page receives the count as a
        // javascript: URL calling mothed.setIMUnReadCount.
        browser.setIMUnReadCount();
        WebView page = (WebView) browser.getWebView().getView();
        assertEquals("javascript:mothed.setIMUnReadCount(2)", shadowOf(page).getLastLoadedUrl());
    }
}
