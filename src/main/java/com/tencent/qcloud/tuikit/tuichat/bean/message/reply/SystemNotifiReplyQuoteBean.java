/*
 * Carries the system notification of a quoted message into a reply and points to
 * SystemNotifiReplyQuoteView for drawing it. onProcessReplyQuoteBean pulls the notification from
 * the origin message, and the view later reads it through getSystemNotifi.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.SystemNotifiBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.SystemNotifiReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;

import net.cylalix.common.bean.SystemNotifi;

/**
 * 模块：用户引用消息对象
 * 功能说明：封装用户引用消息本地自定义消息对象(如被引用的是群系统通知消息)
 */
public class SystemNotifiReplyQuoteBean extends TextReplyQuoteBean {
    private SystemNotifi systemNotifi;

    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean originMessageBean) {
        // An origin that is not a SystemNotifiBean leaves systemNotifi untouched, so the getter
        // returns null unless setSystemNotifi was called earlier.
        if (originMessageBean instanceof SystemNotifiBean) {
            systemNotifi = ((SystemNotifiBean) originMessageBean).getSystemNotifi();
        }
    }

    @Override
    public Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass() {
        return SystemNotifiReplyQuoteView.class;
    }

    public SystemNotifi getSystemNotifi() {
        return systemNotifi;
    }

    public void setSystemNotifi(SystemNotifi systemNotifi) {
        this.systemNotifi = systemNotifi;
    }

}
