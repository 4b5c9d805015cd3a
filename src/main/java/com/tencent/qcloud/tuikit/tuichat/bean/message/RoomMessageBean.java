/*
 * Room messages follow the same pattern: the custom element's bytes are decoded as UTF-8 JSON into
 * a Room, which getRoom exposes once onProcessMessage has run.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.RoomReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import java.nio.charset.StandardCharsets;

import net.cylalix.common.bean.Room;

/**
 * 功能说明：业务自定义消息对象：视通道消息，自定义数据为JSON：businessID为"room"，另有title、roomId
 */
public class RoomMessageBean extends TUIMessageBean {

    public static final String BUSINESS_ID = "room";

    /**
     * Null before onProcessMessage; Gson ignores JSON keys that Room does not declare.
     */
    private Room room;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData(), StandardCharsets.UTF_8);
        room = new Gson().fromJson(data, Room.class);
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        // Replies that quote this message use RoomReplyQuoteBean.
        return RoomReplyQuoteBean.class;
    }

    public Room getRoom() {
        return room;
    }
}
