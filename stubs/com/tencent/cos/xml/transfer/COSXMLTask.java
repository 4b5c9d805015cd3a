/*
 * Each upload() call runs on a new thread. cancel() may come from any thread, and the lock on this
 * task orders it against the creation of the HTTP call, so a cancel before the call exists keeps
 * it from starting.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Stands for the Tencent COS SDK's upload task (not served): on its own thread it takes temporary
 * credentials from the provider and PUTs the file to the object's URL over HTTP (OkHttp), with the
 * key id in {@code Authorization} and the token in {@code x-cos-security-token}, reporting the bytes
 * sent. {@link #cancel()} stops it; a cancelled task reports nothing more.
 */
public class COSXMLTask {

    /** Called on the task's thread. */
    public interface ResultListener {

        void onProgress(long complete, long target);

        void onSuccess();

        void onFail(Exception e);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final BasicLifecycleCredentialProvider provider;
    private final String url;
    private final File file;
    private volatile boolean canceled;
    private Call call;

    public COSXMLTask(BasicLifecycleCredentialProvider provider, String url, File file) {
        this.provider = provider;
        this.url = url;
        this.file = file;
    }

    public void upload(final ResultListener listener) {
        new Thread(() -> run(listener), "cos-upload").start();
    }

    public void cancel() {
        synchronized (this) {
            canceled = true;
            if (call != null) {
                call.cancel();
            }
        }
    }

    private void run(final ResultListener listener) {
        try {
            QCloudLifecycleCredentials credentials = provider.getCredentials();
            final long total = file.length();
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/octet-stream");
                }

                @Override
                public long contentLength() {
                    return total;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    long sent = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = new FileInputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            sink.write(buffer, 0, n);
                            sent += n;
                            if (!canceled) {
                                listener.onProgress(sent, total);
                            }
                        }
                    }
                }
            };
            // Only the algorithm and key id go into Authorization here, whereas the COS SDK signs
            // each request with key times and a q-signature.
            Request request = new Request.Builder().url(url).put(body)
                    .header("Authorization", "q-sign-algorithm=sha1&q-ak=" + credentials.getSecretId())
                    .header("x-cos-security-token", credentials.getToken())
                    .build();
            synchronized (this) {
                if (canceled) {
                    return;
                }
                call = CLIENT.newCall(request);
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("COS HTTP " + response.code() + " " + response.message());
                }
            }
            if (!canceled) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            if (!canceled) {
                listener.onFail(e);
            }
        }
    }
}
