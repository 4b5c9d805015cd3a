/*
 * Collects extra headers; add keeps duplicates, and each getHeaders call builds a new snapshot.
 */
package net.cylalix.app.http2.http;

import okhttp3.Headers;

/**
 * 请求参数：附加的请求头
 */
public class RequestParams {

    private final Headers.Builder headers = new Headers.Builder();

    public void addHeader(String name, String value) {
        headers.add(name, value);
    }

    public Headers getHeaders() {
        return headers.build();
    }
}
