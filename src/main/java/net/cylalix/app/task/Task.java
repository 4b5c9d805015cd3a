/*
 * Startup unit of work; the dispatcher sets mContext before it calls run.
 */
package net.cylalix.app.task;

import android.content.Context;

/**
 * 启动任务，由TaskDispatcher按添加顺序执行
 */
public abstract class Task {

    protected Context mContext;

    void setContext(Context context) {
        mContext = context;
    }

    public abstract void run();
}
