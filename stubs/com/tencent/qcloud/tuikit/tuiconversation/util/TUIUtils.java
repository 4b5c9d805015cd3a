package com.tencent.qcloud.tuikit.tuiconversation.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIChatActivity;

/**
 * Stand-in for the app's TUIKit copy's TUIUtils: starts an activity by name through TUICore, and
 * opens a chat (chatType 1 one-to-one, 2 group) in the chat screen stand-in TUIChatActivity.
 */
public class TUIUtils {

    public static void startActivity(String activityName, Bundle param) {
        TUICore.startActivity(activityName, param);
    }

    public static void startChat(String chatId, String chatName, int chatType) {
        Context context = TUILogin.getAppContext();
        Intent intent = new Intent(context, TUIChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatType", chatType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
