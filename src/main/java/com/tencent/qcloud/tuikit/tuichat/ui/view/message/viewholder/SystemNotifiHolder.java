/*
 * Binds a group system notification in the chat list. The message text goes into msgtext, and
 * tapping the content frame passes the notification's URL through TUICore to the screen registered
 * as MyBrowserActivity.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.SystemNotifiBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import net.cylalix.common.bean.SystemNotifi;

/**
 * 功能说明：业务自定义消息对象：群系统通知
 */
public class SystemNotifiHolder extends MessageContentHolder {


    private final TextView msgText;

    public SystemNotifiHolder(View itemView) {
        super(itemView);

        msgText = itemView.findViewById(R.id.msgtext);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.test_custom_message_layout_system_notifi;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        // Empty defaults clear the text and give the tap an empty URL when the message is not a
        // SystemNotifiBean.
        String msgTextStr = "";
        String urlStr = "";

        if (msg instanceof SystemNotifiBean) {
            SystemNotifi systemNotifi = ((SystemNotifiBean) msg).getSystemNotifi();
            msgTextStr = systemNotifi.getMessageText();
            urlStr = systemNotifi.getUrl();
        }
        msgText.setText(msgTextStr);
        msgContentFrame.setClickable(true);

        // Captured once per bind, so the listener opens the URL of the message bound last.
        String finalUrlStr = urlStr;
        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank Intent serves only to build a Bundle: getExtras returns the Bundle
                // holding the url key, which TUICore.startActivity takes.
                Intent intent = new Intent();
                intent.putExtra("url", finalUrlStr);
                TUICore.startActivity("MyBrowserActivity", intent.getExtras());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

}
