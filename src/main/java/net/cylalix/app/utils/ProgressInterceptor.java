/*
 * An OkHttp interceptor that reports download percentages for URLs registered in advance. Callers
 * put a listener in the shared static map, keyed by the exact request URL string. After the
 * response arrives, intercept looks the URL up and, if a listener is found, wraps the body so
 * every read updates the count. The listener runs on whatever thread consumes the body, and only
 * when the percentage changes. A registration lasts until another put with the same URL replaces
 * it.
 */
package net.cylalix.app.utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Glide网络请求的拦截器：按url回报图片下载进度（百分比），在下载线程上回调
 */
public class ProgressInterceptor implements Interceptor {

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * ConcurrentHashMap allows registration and lookup from different threads; it rejects null
     * keys and values, so addListener with either one null throws NullPointerException.
     */
    private static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // The key must equal url().toString() exactly, including any query string.
        ProgressListener listener = LISTENERS.get(chain.request().url().toString());
        // With no listener or no body, the response passes through untouched.
        if (listener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody body;
        private final BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.source = Okio.buffer(new ForwardingSource(body.source()) {
                // read accumulates bytes across calls. lastProgress starts at -1, so the first
                // read always reports, even when it reports 0.
                long read;
                int lastProgress = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    long total = contentLength();
                    if (n > 0) {
                        read += n;
                    }
                    // Example: with total 2000, after 500 bytes the result is 500*100/2000 = 25.
                    // End of stream (-1) always reports 100. With an unknown length (contentLength
                    // -1), reads report 0 until the end.
                    int progress = n == -1 ? 100 : total > 0 ? (int) (read * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgress(progress);
                    }
                    return n;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            // Delegates to the wrapped body, so the total used for the percentage is the server's
            // declared length.
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Returns the one wrapping buffered source, so every read passes through the counter.
            return source;
        }
    }
}
