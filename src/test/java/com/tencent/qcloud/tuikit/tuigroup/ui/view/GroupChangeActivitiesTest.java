/*
 * Robolectric tests for the group name and notice editing screens. Each test logs in through
 * ImTestBase and creates a group with ImStandIn. It then opens a screen with open(), which also
 * records group-info-changed events into changes, and drives the EditText and the title bar's
 * right-hand button. Checks cover the toasts, the group as ImStandIn stores it, and the recorded
 * events. The owner edits within length limits, a save that fails after a kick-off keeps the
 * screen open for a retry, and a member sees read-only text.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuigroup.R;

import net.cylalix.app.im.ImTestBase;
import net.cylalix.stub.ImStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupChangeActivitiesTest extends ImTestBase {

    /**
     * JUnit makes a new test instance per test method, so this list starts empty in each test and
     * index 0 is that test's first recorded change.
     */
    private final List<Map<String, Object>> changes = new ArrayList<>();

    /** The group's screen as the group info page opens it, with the group under "groupInfo". */
    private <T extends Activity> T open(Class<T> screen, String groupId) {
        // Registered before the activity is built, so an event fired by a save on this screen
        // reaches the list.
        TUICore.registerEvent("eventGroup", "eventSubKeyGroupInfoChanged", (key, subKey, param) -> changes.add(param));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("groupInfo", ImStandIn.group(groupId));
        // setup() takes the activity through create, start and resume, so its views are filled
        // from the intent before the test reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The right-hand title of the screen's TitleBarLayout acts as the save button in these tests.
     */
    private static TextView sure(Activity activity, int titleBarId) {
        return ((TitleBarLayout) activity.findViewById(titleBarId)).getRightTitle();
    }

    @Test
    public void ownerRenamesTheGroupWithinTenCharacters() {
        login("jg_1");
        ImStandIn.createGroup("g1", "三年级教研组", "", "jg_1");
        GroupChangeGroupNameActivity activity = open(GroupChangeGroupNameActivity.class, "g1");
        EditText name = activity.findViewById(R.id.change_name);
        TextView sure = sure(activity, R.id.group_change_group_name_title_bar);
        assertEquals("三年级教研组", name.getText().toString());

        // This name has exactly 10 characters, and the appended one makes 11. The save is then
        // refused with a toast, and the stored name stays the old one.
        name.setText("三年级语文数学英语组");
        name.append("长");
        sure.performClick();
        assertEquals("群名称字数超过上限", ShadowToast.getTextOfLatestToast());
        assertEquals("三年级教研组", ImStandIn.group("g1").getGroupName());

        // Exactly 10 characters is accepted, so the limit includes 10.
        name.setText("三年级语文数学英语组");
        sure.performClick();
        assertEquals("三年级语文数学英语组", ImStandIn.group("g1").getGroupName());
        // The change event carries the new name under "groupName".
        assertEquals("三年级语文数学英语组", changes.get(0).get("groupName"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownerEditsTheNoticeWithACounterAndAFailedSaveCanBeRetried() {
        login("jg_1");
        ImStandIn.createGroup("g1", "教研组", "周一例会", "jg_1");
        GroupChangeGroupNoticeActivity activity = open(GroupChangeGroupNoticeActivity.class, "g1");
        EditText notice = activity.findViewById(R.id.change_notice);
        TextView count = activity.findViewById(R.id.count);
        TextView sure = sure(activity, R.id.change_group_notice_title_bar);

        // A char array of 101 NULs, each replaced by one character, gives a 101-character notice.
        // The counter shows 101/100 in red and the save is refused.
        notice.setText(new String(new char[101]).replace('\0', '会'));
        assertEquals("101/100", count.getText().toString());
        assertEquals(Color.RED, count.getCurrentTextColor());
        sure.performClick();
        assertEquals("群公告字数超过上限", ShadowToast.getTextOfLatestToast());

        notice.setText("周五下午停课");
        // Six characters, so the counter reads 6/100.
        assertEquals("6/100", count.getText().toString());
        // After the kick-off the save fails: the button stays enabled, the screen stays open and
        // the stored notice is unchanged.
        ImStandIn.kickOffline("jg_1");
        sure.performClick();
        assertTrue(sure.isEnabled());
        assertFalse(activity.isFinishing());
        assertEquals("周一例会", ImStandIn.group("g1").getNotice());

        // Logging in again lets the same button save without reopening the screen.
        login("jg_1");
        sure.performClick();
        assertEquals("周五下午停课", ImStandIn.group("g1").getNotice());
        assertEquals("周五下午停课", changes.get(0).get("groupNotice"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMemberSeesNameAndNoticeReadOnly() {
        login("jg_1");
        // The group is owned by jg_9, so the logged-in jg_1 is only a member.
        ImStandIn.createGroup("g2", "家长群", "明天开家长会", "jg_9");

        GroupChangeGroupNameActivity name = open(GroupChangeGroupNameActivity.class, "g2");
        // For a member the name is shown in the content view, while the editor and the save button
        // are GONE.
        assertEquals("家长群\n", texts(name.findViewById(R.id.content)));
        assertEquals(View.GONE, name.findViewById(R.id.change_name).getVisibility());
        assertEquals(View.GONE, sure(name, R.id.group_change_group_name_title_bar).getVisibility());

        GroupChangeGroupNoticeActivity notice = open(GroupChangeGroupNoticeActivity.class, "g2");
        assertEquals("明天开家长会\n", texts(notice.findViewById(R.id.content)));
        assertEquals(View.GONE, notice.findViewById(R.id.change_notice).getVisibility());
        assertEquals(View.GONE, sure(notice, R.id.change_group_notice_title_bar).getVisibility());
    }
}
