/*
 * Turns a goods custom message into a Goods object: onProcessMessage reads the custom element's
 * bytes as UTF-8 JSON, Gson maps them, and getGoods then returns the result.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.GoodsReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import java.nio.charset.StandardCharsets;

import net.cylalix.common.bean.Goods;

/**
 * 功能说明：业务自定义消息对象：商品消息，自定义数据为JSON：businessID为"goods"，另有title、price、iconUrl、linkUrl
 */
public class GoodsMessageBean extends TUIMessageBean {

    public static final String BUSINESS_ID = "goods";

    /**
     * Stays null until onProcessMessage has run for this message.
     */
    private Goods goods;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData(), StandardCharsets.UTF_8);
        goods = new Gson().fromJson(data, Goods.class);
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        // When a goods message is quoted in a reply, GoodsReplyQuoteBean is the class used.
        return GoodsReplyQuoteBean.class;
    }

    public Goods getGoods() {
        return goods;
    }
}
