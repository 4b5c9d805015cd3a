/*
 * Startup task that initialises the sharing SDK with the injected context.
 */
package net.cylalix.app.share;

import com.mob.MobSDK;

import net.cylalix.app.task.Task;

/**
 * 初始化分享SDK
 */
public class InitShareTask extends Task {

    @Override
    public void run() {
        MobSDK.init(mContext);
    }
}
