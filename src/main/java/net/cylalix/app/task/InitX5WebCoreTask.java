/*
 * Startup task that starts X5 environment setup through QbSdk. When the view setup finishes, it
 * passes the supplied callback whether X5 is in use.
 */
package net.cylalix.app.task;

import com.tencent.smtt.sdk.QbSdk;

import net.cylalix.app.callback.CallBack;

/**
 * 初始化X5内核，完成后回调是否使用了X5
 */
public class InitX5WebCoreTask extends Task {

    private final CallBack callBack;

    public InitX5WebCoreTask(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void run() {
        QbSdk.initX5Environment(mContext, new QbSdk.PreInitCallback() {
            // The core-ready signal is ignored; only the view-init result is reported.
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                // A null callback is allowed, and the result is then dropped.
                if (callBack != null) {
                    callBack.doNext(isX5);
                }
            }
        });
    }
}
