/*
 * Shows the text of a quoted system notification inside a reply, using the msgtext view from the
 * layout that getLayoutResourceId names.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.SystemNotifiReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import net.cylalix.common.bean.SystemNotifi;

/**
 * 模块：用户引用消息视图
 * 功能说明：封装用户引用消息视图(如被引用的是群系统通知消息)
 */
public class SystemNotifiReplyQuoteView extends TUIReplyQuoteView {
    private final TextView msgText;

    public SystemNotifiReplyQuoteView(Context context) {
        super(context);
        msgText = findViewById(R.id.msgtext);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_system_notifi_layout;
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean quoteData) {
        // Only SystemNotifiReplyQuoteBean data is drawn. The notification's message text goes
        // straight into the view with no stored copy, unlike the goods and room views.
        if (quoteData instanceof SystemNotifiReplyQuoteBean) {
            SystemNotifi systemNotifi = ((SystemNotifiReplyQuoteBean) quoteData).getSystemNotifi();
            msgText.setText(systemNotifi.getMessageText());
        }
    }

}
