/*
 * Runs an OnWork job on RxJava's io scheduler, delivers its single result on the Android main
 * thread, and binds the stream to a lifecycle so results arriving after the lifecycle ends are
 * dropped. The BActivity overload also shows a loading dialog and hides it on result or error.
 */
package net.cylalix.app.flowable;

import android.util.Log;

import com.trello.rxlifecycle2.LifecycleProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.cylalix.app.ui.BActivity;

/**
 * 后台任务：doInBackground()在io线程执行，结果在主线程交给onResult()；页面生命周期结束后不再回调
 */
public class FlowableCreator {

    private static final String TAG = "FlowableCreator";

    public interface OnWork<T> {
        /** 后台线程执行 */
        T doInBackground();

        /** 主线程接收doInBackground()的结果 */
        void onResult(T t);
    }

    /**
     * 执行期间在activity上显示加载框
     */
    public static <T> void create(final BActivity activity, LifecycleProvider<?> provider, final OnWork<T> work) {
        // Shown before subscribing; both callbacks below dismiss it before doing anything else.
        activity.showDialog();
        flowable(provider, work).subscribe(t -> {
            activity.dismissdialog();
            work.onResult(t);
        }, e -> {
            activity.dismissdialog();
            Log.e(TAG, "后台任务失败", e);
        });
    }

    public static <T> void create(LifecycleProvider<?> provider, OnWork<T> work) {
        flowable(provider, work).subscribe(work::onResult, e -> Log.e(TAG, "后台任务失败", e));
    }

    private static <T> Flowable<T> flowable(LifecycleProvider<?> provider, OnWork<T> work) {
        return Flowable.<T>create(emitter -> {
            // RxJava 2 treats a null value as an error, so a null from doInBackground goes to the
            // logging path and onResult is not called.
            emitter.onNext(work.doInBackground());
            emitter.onComplete();
        }, BackpressureStrategy.ERROR)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.<T>bindToLifecycle());
    }
}
