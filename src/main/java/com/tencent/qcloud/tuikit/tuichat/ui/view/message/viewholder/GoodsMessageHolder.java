/*
 * Binds a goods message in the chat list: the title and price as text, and the cover picture
 * loaded with rounded corners. The constructor caches the three child views once.
 * layoutVariableViews runs on each bind and sets every view again. It then makes the content frame
 * clickable, with a listener that only reports the click to analytics.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.CornerTransform;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.GoodsMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import net.cylalix.common.bean.Goods;
import net.cylalix.common.utils.DensityUtil;

/**
 * 功能说明：业务自定义消息对象：商品消息
 */
public class GoodsMessageHolder extends MessageContentHolder {

    public static final String TAG = "GoodsMessageHolder";
    private final TextView title;
    private final TextView price;
    private final ImageView pic;

    public GoodsMessageHolder(View itemView) {
        super(itemView);


        title = itemView.findViewById(R.id.title);
        price = itemView.findViewById(R.id.price);
        pic = itemView.findViewById(R.id.pic);

    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        // The values start empty, so a message that is not a GoodsMessageBean clears the text
        // views instead of leaving text from the last message bound to this holder.
        String titleStr = "";
        String priceStr = "";
        String picStr = "";
        String linUrlStr = "";

        if (msg instanceof GoodsMessageBean) {
            Goods goods = ((GoodsMessageBean) msg).getGoods();
            titleStr = goods.getTitle();
            priceStr = goods.getPrice();
            picStr = goods.getIconUrl();
            linUrlStr = goods.getLinkUrl();
        }

        title.setText(titleStr);
        price.setText(priceStr);

        // 4 dp is converted to pixels for the corner radius, so the rounding is the same at each
        // screen density.
        CornerTransform transformation = new CornerTransform(TUILogin.getAppContext(), DensityUtil.dp2px(4.0F));

        RequestOptions myOptions = new RequestOptions()
                .centerCrop()
                .transform(transformation);

        // Loading into pic on each bind replaces any request still running from an earlier bind.
        // The default picture fills the slot while loading and on error.
        Glide.with(TUILogin.getAppContext())
                .load(picStr)
                .apply(myOptions)
                .skipMemoryCache(false)
                .placeholder(R.drawable.core_default_pic) // 预加载图片
                .error(R.drawable.core_default_pic) // 异常地址图片
                .into(pic);

        msgContentFrame.setClickable(true);

        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    public int getVariableLayout() {
        return R.layout.test_custom_message_layout_goods;
    }
}
