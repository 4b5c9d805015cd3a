/*
 * Single-method callback that passes one result of type T to doNext.
 */
package net.cylalix.app.callback;

/**
 * 通用回调
 */
public interface CallBack<T> {

    void doNext(T t);
}
