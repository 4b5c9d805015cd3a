/*
 * Downloads a URL into a file with a shared OkHttpClient, optionally resuming from the file's
 * current length and renaming it to the server's file name. Every public overload reaches the
 * private download method, which returns an HttpHandler at once. The body is written on OkHttp's
 * thread, and each callback is posted to the main looper and skipped once the handler is
 * cancelled.
 */
package net.cylalix.app.http2.http.client.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.http2.http.HttpException;
import net.cylalix.app.http2.http.HttpHandler;
import net.cylalix.app.http2.http.RequestParams;
import net.cylalix.app.http2.http.ResponseInfo;
import net.cylalix.app.http2.http.callback.RequestCallBack;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载（OkHttp），回调在主线程
 */
public class HttpUtils {

    /**
     * One client serves all instances, so connection pools and threads are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Captures the name after filename= up to a quote or semicolon; for example, attachment;
     * filename="a.apk" yields a.apk.
     */
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");
    /** 进度回调的最小间隔（纳秒） */
    private static final long PROGRESS_INTERVAL = 200_000_000L;

    private final String userAgent;

    public HttpUtils() {
        this(null);
    }

    public HttpUtils(String userAgent) {
        this.userAgent = userAgent;
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, null, false, false, callBack);
    }

    public HttpHandler<File> download(String url, String target, RequestParams params,
                                      RequestCallBack<File> callBack) {
        return download(url, target, params, false, false, callBack);
    }

    /**
     * @param autoResume 目标文件已存在时从其末尾续传
     * @param autoRename 下载完成后按服务器给出的文件名（Content-Disposition）重命名
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        return download(url, target, null, autoResume, autoRename, callBack);
    }

    private HttpHandler<File> download(String url, String target, RequestParams params,
                                       final boolean autoResume, final boolean autoRename,
                                       final RequestCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File file = new File(target);
        // Resuming applies only when requested and the file exists; otherwise the download starts
        // at byte 0 and overwrites the file.
        final long existing = autoResume && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (params != null) {
            // headers() replaces the whole header set, so it must come before User-Agent and
            // Range, which then override any header of the same name from params.
            builder.headers(params.getHeaders());
        }
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        if (existing > 0) {
            // Requests the rest of the file; for example, 1000 bytes on disk gives "bytes=1000-".
            builder.header("Range", "bytes=" + existing + "-");
        }
        Call call = CLIENT.newCall(builder.build());
        final HttpHandler<File> handler = new HttpHandler<>(call);
        // This is posted before the call is enqueued, and the main queue runs posts in order, so
        // onStart comes before any progress or result.
        main.post(() -> {
            if (!handler.isCancelled()) {
                callBack.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new HttpException(e), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    int code = response.code();
                    // A 416 reply to a Range request means nothing is left to send, so the file on
                    // disk is treated as complete and reported as existing of existing bytes.
                    if (code == 416 && existing > 0) {
                        // 目标文件已完整
                        progress(existing, existing);
                        succeed(response, file);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        fail(new HttpException(code, response.message()), response.message());
                        return;
                    }
                    // Only a 206 reply appends; a 200 reply to a Range request carries the whole
                    // file, so writing restarts at 0. With 1000 bytes on disk and 500 more sent,
                    // current starts at 1000 and total is 1500.
                    boolean append = code == 206;
                    long current = append ? existing : 0;
                    // An unknown length (-1) gives a total of 0, meaning unknown to onLoading.
                    long total = body.contentLength() < 0 ? 0 : current + body.contentLength();
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    long last = System.nanoTime();
                    try (InputStream in = body.byteStream();
                         OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            // Cancelling stops the loop with no further callback;
                            // try-with-resources still closes the streams and the body, and the
                            // bytes written so far stay in the file.
                            if (handler.isCancelled()) {
                                return;
                            }
                            out.write(buffer, 0, n);
                            current += n;
                            // Progress is posted at most once every 200 ms (200,000,000 ns), so
                            // the main thread is not flooded.
                            if (System.nanoTime() - last >= PROGRESS_INTERVAL) {
                                last = System.nanoTime();
                                progress(total, current);
                            }
                        }
                    }
                    // This final report is always sent; when the length is unknown, the byte count
                    // is used as the total.
                    progress(total > 0 ? total : current, current);
                    File result = file;
                    String disposition = response.header("Content-Disposition");
                    Matcher m = disposition == null ? null : FILE_NAME.matcher(disposition);
                    if (autoRename && m != null && m.find()) {
                        // getName keeps only the last path segment, so the renamed file stays in
                        // the target's directory.
                        File renamed = new File(file.getParentFile(), new File(m.group(1)).getName());
                        if (file.renameTo(renamed)) {
                            // If the rename fails, the file is returned under its original name.
                            result = renamed;
                        }
                    }
                    succeed(response, result);
                } catch (IOException e) {
                    // Read, write and body errors arrive here with exception code 0.
                    fail(new HttpException(e), e.getMessage());
                }
            }

            private void progress(final long total, final long current) {
                // Each helper posts to the main thread and drops its callback if the handler was
                // cancelled by the time the post runs.
                main.post(() -> {
                    if (!handler.isCancelled()) {
                        callBack.onLoading(total, current, false);
                    }
                });
            }

            private void succeed(Response response, File result) {
                final ResponseInfo<File> info = new ResponseInfo<>(response, result, false);
                main.post(() -> {
                    if (!handler.isCancelled()) {
                        callBack.onSuccess(info);
                    }
                });
            }

            private void fail(final HttpException error, final String msg) {
                main.post(() -> {
                    if (!handler.isCancelled()) {
                        callBack.onFailure(error, msg);
                    }
                });
            }
        });
        return handler;
    }
}
