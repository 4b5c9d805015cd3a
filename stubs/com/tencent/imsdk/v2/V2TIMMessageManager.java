package com.tencent.imsdk.v2;

import net.cylalix.stub.ImStandIn;

/**
 * Stand-in for Tencent IM SDK's V2TIMMessageManager: the listeners of received messages.
 */
public class V2TIMMessageManager {

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (!ImStandIn.MSG_LISTENERS.contains(listener)) {
            ImStandIn.MSG_LISTENERS.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        ImStandIn.MSG_LISTENERS.remove(listener);
    }
}
