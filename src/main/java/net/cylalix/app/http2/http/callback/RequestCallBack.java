/*
 * Base for request listeners; onStart and onLoading do nothing by default, so subclasses need
 * implement only onSuccess and onFailure.
 */
package net.cylalix.app.http2.http.callback;

import net.cylalix.app.http2.http.HttpException;
import net.cylalix.app.http2.http.ResponseInfo;

/**
 * 请求回调，均在主线程调用：onStart → onLoading（total 未知时为 0）… → onSuccess 或 onFailure
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /**
     * HttpUtils always passes false for isUploading.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
