/*
 * Immutable result of one request: the OkHttp response, the result value and a cache flag, which
 * HttpUtils always sets to false.
 */
package net.cylalix.app.http2.http;

import okhttp3.Response;

/**
 * 请求结果：result 为下载的文件或返回的内容
 */
public class ResponseInfo<T> {

    public final Response response;
    public final T result;
    public final boolean resultFormCache;

    public ResponseInfo(Response response, T result, boolean resultFormCache) {
        this.response = response;
        this.result = result;
        this.resultFormCache = resultFormCache;
    }
}
