package com.tencent.qcloud.core.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands for the Tencent QCloud core SDK's HTTP request (not served): a GET of a URL with query
 * fields, sent by {@link QCloudHttpClient}; the answer's body is the content, as text.
 */
public class HttpRequest<T> {

    final String url;
    final Map<String, String> query;

    private HttpRequest(Builder<T> builder) {
        url = builder.url;
        query = new LinkedHashMap<>(builder.query);
    }

    public static class Builder<T> {

        private String url;
        private final Map<String, String> query = new LinkedHashMap<>();

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> query(String name, String value) {
            query.put(name, value);
            return this;
        }

        public HttpRequest<T> build() {
            return new HttpRequest<>(this);
        }
    }
}
