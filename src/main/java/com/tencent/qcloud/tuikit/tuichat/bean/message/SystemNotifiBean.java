/*
 * Decodes a group system notice: onProcessMessage turns the custom element's bytes into UTF-8
 * text, Gson maps that JSON onto SystemNotifi, and getSystemNotifi then returns it.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.SystemNotifiReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import java.nio.charset.StandardCharsets;

import net.cylalix.common.bean.SystemNotifi;

/**
 * 功能说明：业务自定义消息对象：群系统通知，自定义数据为JSON：businessID为"system_notifi"，另有messageText、url
 */
public class SystemNotifiBean extends TUIMessageBean {

    public static final String BUSINESS_ID = "system_notifi";

    /**
     * Null until onProcessMessage runs; fields absent from the JSON keep their Java defaults.
     */
    private SystemNotifi systemNotifi;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // Naming UTF-8 explicitly keeps decoding independent of the device's default charset.
        String data = new String(v2TIMMessage.getCustomElem().getData(), StandardCharsets.UTF_8);
        systemNotifi = new Gson().fromJson(data, SystemNotifi.class);
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return SystemNotifiReplyQuoteBean.class;
    }

    public SystemNotifi getSystemNotifi() {
        return systemNotifi;
    }
}
