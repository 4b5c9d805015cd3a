/*
 * Checks two IM screens for a logged-in user. ChatListActivity lists a delivered message and shows
 * the red contacts icon while a friend application is pending. After the application is resolved
 * and the screen resumes, it shows the plain icon, and that icon opens ChatContactActivity.
 * ChatContactActivity lists a friend's nickname, and two quick taps start SearchMainActivity only
 * once.
 */
package net.cylalix.app.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuisearch.ui.page.SearchMainActivity;

import net.cylalix.app.eyu.R;
import net.cylalix.app.im.ImTestBase;
import net.cylalix.stub.ImStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest extends ImTestBase {

    @Test
    public void chatListShowsConversationsAndARedContactsIconWhileApplicationsPend() {
        login("jg_1");
        // Message from jg_2 to the logged-in jg_1.
        ImStandIn.deliverMessage("jg_1", "jg_2", null, "明天几点上课？", null, null);
        // A pending friend application from jg_3, which should turn the contacts icon red.
        ImStandIn.addFriendApplication("jg_1", "jg_3", "我是王老师");

        ActivityController<ChatListActivity> controller = Robolectric.buildActivity(ChatListActivity.class).setup();
        // Lets conversation results posted to the main thread reach the list before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ChatListActivity activity = controller.get();
        // Collects the text of every visible TextView in the window.
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("消息") && shown.contains("明天几点上课？"));
        TitleBarLayout bar = activity.findViewById(R.id.conversation_title_bar);
        // getCreatedFromResId tells which drawable resource the icon was built from.
        assertEquals(R.drawable.ic_txl_red, shadowOf(bar.getRightIcon().getDrawable()).getCreatedFromResId());
        // Showing the list already marks applications as read, yet the icon stays red. So red
        // follows pending applications, not unread ones.
        assertEquals(0, ImStandIn.unreadFriendApplications());

        ImStandIn.addFriend("jg_1", "jg_3");
        // Pause then resume makes the screen check the contacts state again.
        controller.pause().resume();
        assertEquals(R.drawable.ic_txl, shadowOf(bar.getRightIcon().getDrawable()).getCreatedFromResId());

        bar.getRightIcon().performClick();
        assertEquals(ChatContactActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsListFriendsAndADoubleTapOpensSearchOnce() {
        login("jg_1");
        ImStandIn.setUserProfile("jg_2", "李老师", null);
        ImStandIn.addFriend("jg_1", "jg_2");

        // setupActivity creates, starts and resumes the activity in one call.
        ChatContactActivity activity = Robolectric.setupActivity(ChatContactActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("通讯录") && shown.contains("李老师"));

        View search = activity.findViewById(R.id.btn_searach);
        search.performClick();
        // A second tap in quick succession.
        search.performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The search start is taken from the application's shadow, not from the activity's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchMainActivity.class.getName(), started.getComponent().getClassName());
        // No second start was recorded, so the repeat tap was ignored.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
