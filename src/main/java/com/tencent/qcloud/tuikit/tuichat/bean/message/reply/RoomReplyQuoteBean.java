/*
 * Holds the room object of a quoted room message for a reply and names RoomReplyQuoteView as the
 * class that draws it. The room is copied out of the origin message in onProcessReplyQuoteBean and
 * read back through getRoom.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.RoomMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.RoomReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;

import net.cylalix.common.bean.Room;

/**
 * 模块：用户引用消息对象
 * 功能说明：封装用户引用消息本地自定义消息对象(如被引用的是视通道消息)
 */
public class RoomReplyQuoteBean extends TextReplyQuoteBean {
    Room room;

    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean originMessageBean) {
        // Only a RoomMessageBean sets the field; other origins keep the current value.
        if (originMessageBean instanceof RoomMessageBean) {
            room = ((RoomMessageBean) originMessageBean).getRoom();
        }
    }

    @Override
    public Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass() {
        return RoomReplyQuoteView.class;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }
}
