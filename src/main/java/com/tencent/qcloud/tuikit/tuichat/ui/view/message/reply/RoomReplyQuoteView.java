/*
 * Shows the title of a quoted room inside a reply. The constructor finds the title view, and
 * onDrawReplyQuote writes the room's title into it when the quote data is a RoomReplyQuoteBean.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.RoomReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import net.cylalix.common.bean.Room;

/**
 * 模块：用户引用消息视图
 * 功能说明：封装用户引用消息视图(如被引用的是视通道消息)
 */
public class RoomReplyQuoteView extends TUIReplyQuoteView {
    String titleStr = "";
    private final TextView title;

    public RoomReplyQuoteView(Context context) {
        super(context);
        title = findViewById(R.id.title);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_room_layout;
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean quoteData) {
        // Other quote types skip the update, so the title view keeps its earlier text.
        if (quoteData instanceof RoomReplyQuoteBean) {
            Room room = ((RoomReplyQuoteBean) quoteData).getRoom();
            titleStr = room.getTitle();
            title.setText(titleStr);
        }
    }
}
