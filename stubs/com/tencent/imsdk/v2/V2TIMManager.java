package com.tencent.imsdk.v2;

import net.cylalix.stub.ImStandIn;

import java.util.List;

/**
 * Stand-in for Tencent IM SDK's V2TIMManager, over the in-memory service
 * net.cylalix.stub.ImStandIn (initialised and logged in through TUILogin). Calls before init
 * answer error 6017, calls without a logged-in user 6014.
 */
public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMOfflinePushManager OFFLINE_PUSH_MANAGER = new V2TIMOfflinePushManager();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return OFFLINE_PUSH_MANAGER;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (!ImStandIn.SDK_LISTENERS.contains(listener)) {
            ImStandIn.SDK_LISTENERS.add(listener);
        }
    }

    public String getLoginUser() {
        return ImStandIn.loginUser();
    }

    /** Profiles of the ids that have an account, in the order asked. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        int error = ImStandIn.refusal();
        if (error != 0) {
            callback.onError(error, ImStandIn.errorText(error));
            return;
        }
        callback.onSuccess(ImStandIn.profiles(userIDList));
    }

    public void logout(V2TIMCallback callback) {
        if (ImStandIn.sdkAppId() == 0) {
            callback.onError(ImStandIn.ERR_SDK_NOT_INIT, ImStandIn.errorText(ImStandIn.ERR_SDK_NOT_INIT));
            return;
        }
        ImStandIn.logout();
        callback.onSuccess();
    }
}
