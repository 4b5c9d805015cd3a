/*
 * Pairs an OkHttp call with a cancel flag that the download code checks.
 */
package net.cylalix.app.http2.http;

import okhttp3.Call;

/**
 * 一次进行中的请求，cancel() 取消后不再回调
 */
public class HttpHandler<T> {

    private final Call call;
    /**
     * volatile because cancel runs on one thread while the download thread reads the flag.
     */
    private volatile boolean cancelled;

    public HttpHandler(Call call) {
        this.call = call;
    }

    public void cancel() {
        cancelled = true;
        call.cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
