package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

/**
 * Stand-in for TUIKit's TextReplyQuoteBean: the base the app's quote beans extend (this build has
 * no text-quote view of its own).
 */
public abstract class TextReplyQuoteBean extends TUIReplyQuoteBean {
}
