/*
 * Holds the goods object of a quoted goods message so a reply can show it, and names the view
 * class that draws it. onProcessReplyQuoteBean fills the field from the origin message, and
 * GoodsReplyQuoteView later reads it through getGoods.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.GoodsMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.GoodsReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply.TUIReplyQuoteView;

import net.cylalix.common.bean.Goods;

/**
 * 模块：用户引用消息对象
 * 功能说明：封装用户引用消息本地自定义消息对象(如被引用的是商品消息)
 */
public class GoodsReplyQuoteBean extends TextReplyQuoteBean {
    Goods goods;

    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean originMessageBean) {
        // Any other message type leaves goods as it was, which is null unless setGoods ran first.
        if (originMessageBean instanceof GoodsMessageBean) {
            goods = ((GoodsMessageBean) originMessageBean).getGoods();
        }
    }

    @Override
    public Class<? extends TUIReplyQuoteView> getReplyQuoteViewClass() {
        return GoodsReplyQuoteView.class;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }
}
