package com.tencent.qcloud.core.http;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stands for the Tencent QCloud core SDK's HTTP client (not served): sends an {@link HttpRequest}
 * with OkHttp and gives its answer.
 */
public class QCloudHttpClient {

    private static final QCloudHttpClient DEFAULT = new QCloudHttpClient();

    private final OkHttpClient client = new OkHttpClient();

    public static QCloudHttpClient getDefault() {
        return DEFAULT;
    }

    public <T> HttpTask<T> resolveRequest(HttpRequest<T> request) {
        return new HttpTask<>(request);
    }

    public class HttpTask<T> {

        private final HttpRequest<T> request;

        HttpTask(HttpRequest<T> request) {
            this.request = request;
        }

        /** Sends the request on the calling thread. */
        @SuppressWarnings("unchecked")
        public HttpResult<T> executeNow() throws QCloudClientException, QCloudServiceException {
            HttpUrl parsed = HttpUrl.parse(request.url);
            if (parsed == null) {
                throw new QCloudClientException("bad url " + request.url);
            }
            HttpUrl.Builder url = parsed.newBuilder();
            for (Map.Entry<String, String> field : request.query.entrySet()) {
                url.addQueryParameter(field.getKey(), field.getValue());
            }
            try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
                // The body always comes back as its text, cast to T whatever T is. TUIKit's own
                // client runs the body through the request's converter, so a caller that expects
                // another type fails only where it uses the content.
                return new HttpResult<>(response.code(), response.message(), (T) response.body().string());
            } catch (IOException e) {
                throw new QCloudClientException("http request fails", e);
            }
        }
    }
}
