/*
 * Robolectric tests for three custom chat message kinds. Each test delivers a goods message, a
 * room message and a notice message between two users, opens the chat, and reads rows 0 to 2 in
 * delivery order. The first test checks each row's holder class and the payload text in both the
 * row and the quote; the second taps rows and inspects the activities they start.
 */
package com.tencent.qcloud.tuikit.tuichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.liteav.basic.UserModel;
import com.tencent.liteav.basic.UserModelManager;
import com.tencent.liteav.tuiroom.ui.JoinRoomActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIChatActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.GoodsMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.RoomMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.SystemNotifiHolder;
import com.tencent.qcloud.tuikit.tuiconversation.util.TUIUtils;

import net.cylalix.app.im.ImTestBase;
import net.cylalix.app.webview.MyBrowserActivity;
import net.cylalix.stub.ImStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CustomMessageTest extends ImTestBase {

    private static final String NOTICE_URL = "http://127.0.0.1:18080/web/notice/12.html";

    private final Application app = RuntimeEnvironment.getApplication();

    /** jg_1 receives a goods message, a room invitation and a group system notice from xwpx_shop. */
    private RecyclerView openChatWithCustomMessages() {
        login("jg_1");
        // Each payload carries a different businessID. The first test expects the goods, room and
        // system_notifi messages to use GoodsMessageHolder, RoomMessageHolder and
        // SystemNotifiHolder.
        deliver("[商品]", "{\"businessID\":\"goods\",\"title\":\"教师资格证课程\",\"price\":\"¥39.00\","
                + "\"iconUrl\":\"\",\"linkUrl\":\"http://127.0.0.1:18080/goods/3\"}");
        deliver("[视通道]", "{\"businessID\":\"room\",\"title\":\"周一教研会\",\"roomId\":\"8001\"}");
        deliver("[群系统通知]", "{\"businessID\":\"system_notifi\",\"messageText\":\"本周五停课\","
                + "\"url\":\"" + NOTICE_URL + "\"}");
        TUIUtils.startChat("xwpx_shop", "", 1);
        // startChat only records an intent. The intent is taken from the application shadow, and
        // setup carries the activity built from it through create, start and resume.
        Intent chat = shadowOf(app).getNextStartedActivity();
        TUIChatActivity activity = Robolectric.buildActivity(TUIChatActivity.class, chat).setup().get();
        // Idling the main looper runs any posted work, so the message list is bound before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), RecyclerView.class);
    }

    private static void deliver(String text, String json) {
        // The JSON is sent as UTF-8 bytes, so the Chinese text keeps its encoding whatever the
        // platform default charset is.
        ImStandIn.deliverMessage("jg_1", "xwpx_shop", null, text, null, null, json.getBytes(StandardCharsets.UTF_8));
    }

    private static MessageContentHolder holder(RecyclerView list, int position) {
        // Returns null when the row is not laid out, so both tests need all three rows on screen.
        return (MessageContentHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first in pre-order: the view itself is checked before its children, the
        // first match wins, and null is returned when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void receivedCustomMessagesShowThroughTheirHoldersAndQuotes() {
        RecyclerView list = openChatWithCustomMessages();
        String[][] shown = {{"教师资格证课程", "¥39.00"}, {"周一教研会"}, {"本周五停课"}};
        Class<?>[] holders = {GoodsMessageHolder.class, RoomMessageHolder.class, SystemNotifiHolder.class};
        for (int i = 0; i < 3; i++) {
            MessageContentHolder holder = holder(list, i);
            assertEquals(holders[i], holder.getClass());
            // Long-pressing the message body is expected to bring up a TUIReplyQuoteView somewhere
            // in the window, so the search starts from the root view.
            holder.msgContentFrame.performLongClick();
            String quote = texts(find(list.getRootView(), TUIReplyQuoteView.class));
            for (String text : shown[i]) {
                assertTrue(texts(holder.itemView).contains(text));
                // The quote text is the failure message, so a miss prints what the quote actually
                // held.
                assertTrue(quote, quote.contains(text));
            }
        }
        assertEquals(0, ImStandIn.totalUnread());
    }

    @Test
    public void tappingARoomJoinsItAndANoticeOpensItsPage() {
        // The profile is set before the chat opens, because the later userName check expects the
        // nickname given here.
        ImStandIn.setUserProfile("jg_1", "张老师", null);
        RecyclerView list = openChatWithCustomMessages();

        holder(list, 1).msgContentFrame.performClick();
        // getNextStartedActivity hands out started intents one at a time, so each tap is matched
        // with its own intent.
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals(JoinRoomActivity.class.getName(), join.getComponent().getClassName());
        UserModel user = UserModelManager.getInstance().getUserModel();
        // Checks three values in one string: the room id as userId, the room title as title, and
        // the profile nickname as userName.
        assertEquals("8001 周一教研会 张老师", user.userId + " " + user.title + " " + user.userName);

        holder(list, 2).msgContentFrame.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(MyBrowserActivity.class.getName(), page.getComponent().getClassName());
        MyBrowserActivity browser = Robolectric.buildActivity(MyBrowserActivity.class, page).setup().get();
        // The cast expects the view behind getWebView to be the platform WebView, whose shadow
        // records the last URL loaded. That URL must equal the notice's url field.
        assertEquals(NOTICE_URL, shadowOf((WebView) browser.getWebView().getView()).getLastLoadedUrl());
    }
}
