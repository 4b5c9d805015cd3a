package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;

import java.io.Serializable;

/**
 * Stand-in for TUIKit's TUIReplyQuoteBean: what a reply shows of the message it quotes, and the
 * view class that draws it.
 */
public abstract class TUIReplyQuoteBean implements Serializable {

    public abstract void onProcessReplyQuoteBean(TUIMessageBean originMessageBean);

    public abstract Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass();
}
