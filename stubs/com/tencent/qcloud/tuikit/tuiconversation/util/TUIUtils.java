package com.tencent.qcloud.tuikit.tuiconversation.util;

import android.os.Bundle;
import android.util.Log;

import com.tencent.qcloud.tuicore.TUICore;

import net.cylalix.stub.ImStandIn;

/**
 * Stand-in for the app's TUIKit copy's TUIUtils: starts an activity by name through TUICore, and
 * opens a chat. This build has no chat screen: opening a chat (chatType 1 one-to-one, 2 group)
 * reads its conversation, so its unread count drops to 0.
 */
public class TUIUtils {

    public static void startActivity(String activityName, Bundle param) {
        TUICore.startActivity(activityName, param);
    }

    public static void startChat(String chatId, String chatName, int chatType) {
        ImStandIn.markRead((chatType == 2 ? "group_" : "c2c_") + chatId);
        Log.i("TUIUtils", "startChat " + chatId + ": no chat screen in this build");
    }
}
