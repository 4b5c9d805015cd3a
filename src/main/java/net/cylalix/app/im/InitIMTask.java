/*
 * Registers three custom chat message types, each mapping a business ID to a message bean and a
 * bubble holder, then initializes the IM SDK with the app ID read from resources. The
 * registrations run whatever the init result. Only when init succeeds does it install the
 * login-status listener, and, if a user is already signed into the app, request an IM signature to
 * log in.
 */
package net.cylalix.app.im;

import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.GoodsMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.RoomMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.SystemNotifiBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.GoodsMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.RoomMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.SystemNotifiHolder;

import net.cylalix.app.MyEyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.task.Task;

/**
 * 初始化IM SDK（注册自定义消息），监听被踢下线；已有登录用户时登录IM
 */
public class InitIMTask extends Task {

    @Override
    public void run() {
        // 自定义消息：businessID → 消息对象 → 消息气泡
        TUIChatService.addCustomMessageType(GoodsMessageBean.BUSINESS_ID, GoodsMessageBean.class, GoodsMessageHolder.class);
        TUIChatService.addCustomMessageType(RoomMessageBean.BUSINESS_ID, RoomMessageBean.class, RoomMessageHolder.class);
        TUIChatService.addCustomMessageType(SystemNotifiBean.BUSINESS_ID, SystemNotifiBean.class, SystemNotifiHolder.class);
        int sdkAppId = mContext.getResources().getInteger(R.integer.im_sdk_app_id);
        // When init returns false, neither the listener nor the IM login is attempted, so the app
        // runs without IM.
        if (TUILogin.init(mContext, sdkAppId, null)) {
            IMLoginUtils.initLoginStatusListener();
            if (MyEyuApplication.I.getJyUser() != null) {
                IMLoginUtils.getIMSig(null);
            }
        }
    }
}
