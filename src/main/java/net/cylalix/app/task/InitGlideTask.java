package net.cylalix.app.task;

import com.bumptech.glide.Glide;

/**
 * 初始化Glide
 */
public class InitGlideTask extends Task {

    @Override
    public void run() {
        Glide.get(mContext);
    }
}
