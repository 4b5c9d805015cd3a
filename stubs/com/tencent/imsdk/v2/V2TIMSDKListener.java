package com.tencent.imsdk.v2;

/**
 * Stand-in for Tencent IM SDK's V2TIMSDKListener: hears the login state change
 * (see net.cylalix.stub.ImStandIn.kickOffline / expireUserSig).
 */
public abstract class V2TIMSDKListener {
    /**
     * Only the two login-state callbacks are here, unlike the SDK's listener, which also hears
     * connection changes.
     */
    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
