/*
 * Implements both RxJava's Observer and the reactive-streams Subscriber, so one object can
 * subscribe to either an Observable or a Flowable. Each item goes to doOnNext, and errors are only
 * logged.
 */
package net.cylalix.app.http.subscriber;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 网络请求等 Rx 流的订阅者（Observable 与 Flowable 通用），结果交给 doOnNext，出错时记录日志
 */
public abstract class BaseSubscriber<T> implements Observer<T>, Subscriber<T> {

    private static final String TAG = "BaseSubscriber";

    public abstract void doOnNext(T t);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSubscribe(Subscription s) {
        // A Flowable emits only what is requested; asking for Long.MAX_VALUE removes that limit.
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
        doOnNext(t);
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "request failed", e);
    }

    @Override
    public void onComplete() {
    }
}
