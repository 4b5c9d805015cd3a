/*
 * Keeps one process-wide HttpApi that shares a single OkHttpClient and caches one Retrofit-built
 * TimService per base URL, so the same gateway address always yields the same service object. Each
 * endpoint is a form-encoded POST that returns an RxJava Observable of the raw ResponseBody, which
 * leaves parsing to the caller.
 */
package net.cylalix.app.upload.http;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 网关接口（Retrofit），baseUrl 为网关地址 TencentCloudUploadUtils.opengatewayUrl
 */
public class HttpApi {

    private static HttpApi instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, TimService> services = new HashMap<>();

    /**
     * Creates the single instance lazily. It is synchronized on the class so two threads cannot
     * both see null and each build one.
     */
    public static synchronized HttpApi Instanse() {
        if (instance == null) {
            instance = new HttpApi();
        }
        return instance;
    }

    /**
     * Synchronized on the instance so the get-then-put on the plain HashMap cannot interleave. The
     * first call for a URL builds the service, and later calls return the cached one.
     */
    public synchronized TimService getTimService(String baseUrl) {
        TimService service = services.get(baseUrl);
        if (service == null) {
            // Retrofit's build fails unless a baseUrl used with relative paths ends in a slash.
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(TimService.class);
            services.put(baseUrl, service);
        }
        return service;
    }

    public interface TimService {

        /** 检测新版本：category、appType、version */
        @FormUrlEncoded
        @POST("bmp-xwpx-api/version/getLatestVersionInfo")
        Observable<ResponseBody> getLatestVersionInfo(@FieldMap Map<String, Object> map);

        /** 用 usessionid 换取 IM 的 userId 和 userSig */
        @FormUrlEncoded
        @POST("bmp-xwpx-api/user/getUserSigByUsessionid")
        Observable<ResponseBody> getUserSigByUsessionid(@FieldMap Map<String, Object> map);

        /** 获取上传用的临时凭证，url 为接口路径 */
        @FormUrlEncoded
        @POST
        Observable<ResponseBody> getSessionTokenRequest(@Url String url, @Field("usessionid") String usessionid);

        /** 文件中心登记已上传的文件：usessionid、bucket、objKey、fileName、fileSize、md5，返回文件id与下载、预览地址 */
        @FormUrlEncoded
        @POST("bmp-xwpx-api/fileCenter/saveResource")
        Observable<ResponseBody> saveFileCenterResource(@FieldMap Map<String, Object> map);
    }
}
