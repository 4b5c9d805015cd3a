package net.cylalix.app.im;

import com.tencent.qcloud.tuicore.TUILogin;

import net.cylalix.app.eyu.R;
import net.cylalix.app.task.Task;

/**
 * 初始化IM SDK，并监听被踢下线
 */
public class InitIMTask extends Task {

    @Override
    public void run() {
        int sdkAppId = mContext.getResources().getInteger(R.integer.im_sdk_app_id);
        if (TUILogin.init(mContext, sdkAppId, null)) {
            IMLoginUtils.initLoginStatusListener();
        }
    }
}
