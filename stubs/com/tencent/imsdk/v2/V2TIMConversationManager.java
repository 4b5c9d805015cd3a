package com.tencent.imsdk.v2;

import net.cylalix.stub.ImStandIn;

/**
 * Stand-in for Tencent IM SDK's V2TIMConversationManager: conversation listeners and the logged-in
 * user's total unread count, kept by net.cylalix.stub.ImStandIn.
 */
public class V2TIMConversationManager {

    public void addConversationListener(V2TIMConversationListener listener) {
        if (!ImStandIn.CONVERSATION_LISTENERS.contains(listener)) {
            ImStandIn.CONVERSATION_LISTENERS.add(listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        ImStandIn.CONVERSATION_LISTENERS.remove(listener);
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        int error = ImStandIn.refusal();
        if (error != 0) {
            callback.onError(error, ImStandIn.errorText(error));
            return;
        }
        callback.onSuccess(ImStandIn.totalUnread());
    }
}
