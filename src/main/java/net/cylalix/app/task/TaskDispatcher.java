/*
 * Collects startup tasks and gives each the application context as it is added. On start, it runs
 * them one after another on the calling thread.
 */
package net.cylalix.app.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动任务分发器：按添加顺序依次执行任务
 */
public class TaskDispatcher {

    private final Context mContext;
    private final List<Task> mTasks = new ArrayList<>();

    private TaskDispatcher(Context context) {
        // Keeping only the application context means no task holds an Activity.
        mContext = context.getApplicationContext();
    }

    public static TaskDispatcher createInstance(Context context) {
        return new TaskDispatcher(context);
    }

    public TaskDispatcher addTask(Task task) {
        // Null tasks are skipped, so chained addTask calls do not throw on them.
        if (task != null) {
            task.setContext(mContext);
            mTasks.add(task);
        }
        return this;
    }

    public void start() {
        for (Task task : mTasks) {
            task.run();
        }
        // Clearing after the run means a second start runs nothing.
        mTasks.clear();
    }
}
