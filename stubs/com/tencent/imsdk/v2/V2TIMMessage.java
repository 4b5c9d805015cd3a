package com.tencent.imsdk.v2;

/**
 * Stand-in for Tencent IM SDK's V2TIMMessage: a received message (sender, offline-push info, and
 * either a text element or a custom element with the sender's data), made by
 * net.cylalix.stub.ImStandIn.deliverMessage.
 */
public class V2TIMMessage {
    private final String sender;
    private final V2TIMOfflinePushInfo offlinePushInfo;
    private final V2TIMTextElem textElem;
    private final V2TIMCustomElem customElem;

    /** A custom message when {@code customData} is not null, else a text message. */
    public V2TIMMessage(String sender, V2TIMOfflinePushInfo offlinePushInfo, String text, byte[] customData) {
        this.sender = sender;
        this.offlinePushInfo = offlinePushInfo;
        this.textElem = customData == null ? new V2TIMTextElem(text) : null;
        this.customElem = customData == null ? null : new V2TIMCustomElem(customData);
    }

    public String getSender() {
        return sender;
    }

    public V2TIMOfflinePushInfo getOfflinePushInfo() {
        return offlinePushInfo;
    }

    /** The text of a text message; null for a custom message. */
    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    /** The data of a custom message; null for a text message. */
    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }
}
