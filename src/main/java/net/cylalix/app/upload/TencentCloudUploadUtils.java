/*
 * Uploads one local file to object storage, registers it with a file center service, and tells
 * whether a URL points into that storage. doTencentUploadAsy fills the shared cosHost if needed,
 * builds a day-prefixed random object key and gets temporary credentials from the gateway through
 * CosCredentiaProvider. It then runs a COSXMLTask, and on success posts the file's metadata to
 * saveFileCenterResource before reporting to the listener. opengatewayUrl must be set before the
 * first upload, since both the credential and registration URLs are built from it.
 */
package net.cylalix.app.upload;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.cos.xml.transfer.COSXMLTask;
import com.tencent.qcloud.core.http.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.callback.CosXmlListener;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.filemanager.FileCenteResourceResponseBean;
import net.cylalix.app.upload.http.CosCredentiaProvider;
import net.cylalix.app.upload.http.HttpApi;
import net.cylalix.app.utils.FileUtils;

/**
 * Static-only helper. cosHost and opengatewayUrl are shared by every call, so changing them
 * affects all later uploads and URL checks.
 */
public class TencentCloudUploadUtils {

    /** 网关地址，应用启动时由 EyuApplication 与 EyuApplication.opengatewayUrl 一同设置 */
    public static String opengatewayUrl;

    /** 腾讯云存储地址（路径中带桶名），未设置时取 R.string.cos_host */
    public static String cosHost;

    /** 未指定桶时上传到的桶 */
    public static final String DEFAULT_BUCKET = "xwpx-web";

    /**
     * 是否腾讯云存储上的地址（以腾讯云存储地址开头），这类地址播放、下载时要带防盗链的Referer
     */
    public static boolean isTencentCloudUrl(String url) {
        // Falls back to the string resource on each call without caching it. Any URL starting with
        // the host counts, including its bucket path.
        String host = cosHost != null ? cosHost : EyuApplication.I.getString(R.string.cos_host);
        return !TextUtils.isEmpty(url) && url.startsWith(host);
    }

    /**
     * 上传文件到腾讯云：网关取临时密钥，上传到桶中"日期/uuid.扩展名"，再到文件中心登记，得到文件id与下载、预览地址。
     * start 在调用线程回调，progress 在上传线程回调，success、complete、fail 在主线程回调
     */
    public static void doTencentUploadAsy(Context context, String bucket, final File file, final CosXmlListener listener) {
        // Cached in the shared static on the first upload, so later isTencentCloudUrl calls use
        // the same value.
        if (cosHost == null) {
            cosHost = context.getString(R.string.cos_host);
        }
        final String cosBucket = TextUtils.isEmpty(bucket) ? DEFAULT_BUCKET : bucket;
        // Builds a key like "20240305/<random uuid>.mp4". The UUID keeps object names unique, so
        // file.getName() is used only in the registration.
        final String objKey = DateUtil.getCurTodayString() + "/" + UUID.randomUUID() + "." + FileUtils.getFileExtension(file);
        JyUser user = EyuApplication.I.getJyUser();
        // With no logged-in user, the session id is sent as an empty string.
        final String usessionid = user == null ? "" : user.getUsessionid();
        CosCredentiaProvider provider = new CosCredentiaProvider(new HttpRequest.Builder<String>()
                .url(opengatewayUrl + "bmp-xwpx-api/user/getCosSessionToken").query("usessionid", usessionid));
        // The target is cosHost + bucket + "/" + key, so cosHost needs its trailing slash for the
        // path to be well formed.
        COSXMLTask task = new COSXMLTask(provider, cosHost + cosBucket + "/" + objKey, file);
        // Handed to the listener before the upload begins, so the caller can hold on to the task.
        listener.start(task);
        task.upload(new COSXMLTask.ResultListener() {
            @Override
            public void onProgress(long complete, long target) {
                listener.progress(complete, target);
            }

            @Override
            public void onSuccess() {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("usessionid", usessionid);
                    map.put("bucket", cosBucket);
                    map.put("objKey", objKey);
                    map.put("fileName", file.getName());
                    map.put("fileSize", file.length());
                    map.put("md5", FileUtil.getFileMD5(file));
                    // blockingFirst waits for the registration response on whatever thread
                    // delivered onSuccess, and string() reads the whole body.
                    String result = HttpApi.Instanse().getTimService(opengatewayUrl).saveFileCenterResource(map)
                            .blockingFirst().string();
                    // 登记失败时没有data，由调用方按失败处理
                    final FileCenteResourceResponseBean bean = new Gson().fromJson(result, FileCenteResourceResponseBean.class);
                    // If the body is empty, Gson returns null and this line throws; the catch
                    // turns that into a fail callback.
                    bean.setLocalpath(file.getAbsolutePath());
                    bean.setObjKey(objKey);
                    EyuApplication.I.postOnUI(() -> {
                        // success gets a null fid when registration returned no data. complete is
                        // posted only on this path, never after fail.
                        listener.success(bean.getData() == null ? null : bean.getData().getFid(), bean);
                        listener.complete();
                    });
                } catch (Exception e) {
                    // Any registration error, including a parse error, is reported the same way as
                    // an upload failure.
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception e) {
                EyuApplication.I.postOnUI(() -> listener.fail(e));
            }
        });
    }
}
