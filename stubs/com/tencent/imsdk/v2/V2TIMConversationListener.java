package com.tencent.imsdk.v2;

/**
 * Stand-in for Tencent IM SDK's V2TIMConversationListener: hears the logged-in user's total
 * unread count whenever a message arrives or a conversation is read.
 */
public abstract class V2TIMConversationListener {
    public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
    }
}
