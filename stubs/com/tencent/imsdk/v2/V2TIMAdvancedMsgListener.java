package com.tencent.imsdk.v2;

/**
 * Stand-in for Tencent IM SDK's V2TIMAdvancedMsgListener: hears each message the logged-in user
 * receives.
 */
public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
