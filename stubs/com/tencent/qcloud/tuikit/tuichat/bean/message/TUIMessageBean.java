package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

/**
 * Stand-in for TUIKit's TUIMessageBean: TUIKit's wrapper of an IM message (the base of the app's
 * message beans). A custom message's bean reads its data in onProcessMessage (called by
 * TUIChatService.parseMessage) and names the quote bean shown when the message is replied to.
 */
public class TUIMessageBean {
    private V2TIMMessage v2TIMMessage;

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    public void setV2TIMMessage(V2TIMMessage v2TIMMessage) {
        this.v2TIMMessage = v2TIMMessage;
    }

    public String getSender() {
        return v2TIMMessage == null ? null : v2TIMMessage.getSender();
    }

    /** Reads the message's own data into the bean; a plain message has none. */
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
    }

    /** The quote bean of a reply to this message, or null when it has none. */
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return null;
    }
}
