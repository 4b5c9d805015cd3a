package com.tencent.imsdk.v2;

import net.cylalix.stub.ImStandIn;

/**
 * Stand-in for Tencent IM SDK's V2TIMOfflinePushManager: tells the service whether the app is in
 * the background (so that it would push offline notifications) and the badge count it shows.
 */
public class V2TIMOfflinePushManager {

    public void doBackground(int unreadCount, V2TIMCallback callback) {
        int error = ImStandIn.refusal();
        if (error != 0) {
            callback.onError(error, ImStandIn.errorText(error));
            return;
        }
        ImStandIn.setPushBadge(unreadCount);
        callback.onSuccess();
    }

    public void doForeground(V2TIMCallback callback) {
        int error = ImStandIn.refusal();
        if (error != 0) {
            callback.onError(error, ImStandIn.errorText(error));
            return;
        }
        ImStandIn.setPushBadge(null);
        callback.onSuccess();
    }
}
