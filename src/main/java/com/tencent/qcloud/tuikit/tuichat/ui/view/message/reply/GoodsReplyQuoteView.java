/*
 * Draws the quoted goods inside a reply: the title and price as text, plus a cover picture with
 * rounded corners. The constructor finds the three child views right after super(context), so they
 * must exist in the layout that getLayoutResourceId names. onDrawReplyQuote then copies the goods
 * fields into the string fields and the views.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.reply;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.CornerTransform;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.GoodsReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import net.cylalix.common.bean.Goods;
import net.cylalix.common.utils.DensityUtil;

/**
 * 模块：用户引用消息视图
 * 功能说明：封装用户引用消息视图(如被引用的是商品消息)
 */
public class GoodsReplyQuoteView extends TUIReplyQuoteView {
    String titleStr = "";
    String priceStr = "";
    String picStr = "";
    String linUrlStr = "";
    private final TextView title;
    private final TextView price;
    private final ImageView pic;

    public GoodsReplyQuoteView(Context context) {
        super(context);
        title = findViewById(R.id.title);
        price = findViewById(R.id.price);
        pic = findViewById(R.id.pic);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_goods_layout;
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean quoteData) {
        // Quote data of any other type leaves the views as they were.
        if (quoteData instanceof GoodsReplyQuoteBean) {
            Goods goods = ((GoodsReplyQuoteBean) quoteData).getGoods();
            titleStr = goods.getTitle();
            priceStr = goods.getPrice();
            picStr = goods.getIconUrl();

            title.setText(titleStr);
            price.setText(priceStr);

            // The 4 dp corner radius is converted to pixels, so the curve looks the same at each
            // screen density.
            CornerTransform transformation = new CornerTransform(TUILogin.getAppContext(), DensityUtil.dp2px(4.0F));

            RequestOptions myOptions = new RequestOptions()
                    .centerCrop()
                    .transform(transformation);

            // Glide loads the picture through the application context. The default picture shows
            // while the load runs and again if the load fails.
            Glide.with(TUILogin.getAppContext())
                    .load(picStr)
                    .apply(myOptions)
                    .skipMemoryCache(false)
                    .placeholder(R.drawable.core_default_pic) // 预加载图片
                    .error(R.drawable.core_default_pic) // 异常地址图片
                    .into(pic);
        }
    }
}
