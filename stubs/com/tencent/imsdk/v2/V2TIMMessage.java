package com.tencent.imsdk.v2;

/**
 * Stand-in for Tencent IM SDK's V2TIMMessage: a received message (sender, offline-push info),
 * made by net.cylalix.stub.ImStandIn.deliverMessage.
 */
public class V2TIMMessage {
    private final String sender;
    private final V2TIMOfflinePushInfo offlinePushInfo;

    public V2TIMMessage(String sender, V2TIMOfflinePushInfo offlinePushInfo) {
        this.sender = sender;
        this.offlinePushInfo = offlinePushInfo;
    }

    public String getSender() {
        return sender;
    }

    public V2TIMOfflinePushInfo getOfflinePushInfo() {
        return offlinePushInfo;
    }
}
