/*
 * Uploads a local file to Baidu Object Storage using temporary session credentials fetched from
 * the app's gateway. uploadFile starts getSessionTokenRequest, which reads the stored session id
 * and bucket name and requests credentials on an IO thread. On the main thread it stores those
 * credentials in static fields and then starts a new thread that runs dealUploadFile.
 * dealUploadFile discards the cached client so getBosClient rebuilds it from those credentials,
 * creates the bucket if needed, puts the object and builds the result bean once the progress
 * callback reports all bytes sent. All state is static and shared between calls, and
 * dealUploadFile is synchronized, so concurrent uploads run one after another.
 */
package net.cylalix.app.bdupload;

import com.baidubce.Protocol;
import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.BosProgressCallback;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.baidubce.services.bos.model.PutObjectResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.callback.CosXmlListener;
import net.cylalix.app.eyu.R;
import net.cylalix.app.http.subscriber.BaseSubscriber;
import net.cylalix.app.upload.DateUtil;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.upload.filemanager.FileCenteResourceResponseBean;
import net.cylalix.app.upload.http.HttpApi;
import net.cylalix.app.utils.AppUtil;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.FileUtils;
import net.cylalix.app.utils.MD5;
import net.cylalix.app.utils.SPUtils;
import net.cylalix.app.utils.ToastUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class BaiduUploadUtils {
    private static String ak;
    private static String sk;
    private static String token;
    private static PutObjectResponse putObjectResponse;
    private static String bucketName;
    private static String path;
    private static BosClient client;
    /** BOS服务地址，取自 R.string.bos_endpoint */
    public static String endpoint = EyuApplication.I.getString(R.string.bos_endpoint);
    /**
     * Lazily builds the client from the current static ak, sk and token. Once built it is reused
     * until something sets client back to null, so credentials changed later are not picked up on
     * their own.
     */
    public static BosClient getBosClient(){
        if (client!=null)return client;
        client=new BosClient(getBosClientConfiguration(ak,sk,token));
        return client;
    }
    /**
     * Uses session credentials, HTTPS and the configured endpoint. Path-style access puts the
     * bucket name in the URL path instead of the host name.
     */
    public static BosClientConfiguration getBosClientConfiguration(String ak,String sk,String token) {
        BosClientConfiguration config = new BosClientConfiguration();
        config.setCredentials(new DefaultBceSessionCredentials(ak, sk, token));
        config.setProtocol(Protocol.HTTPS);
        config.setEndpoint(endpoint);
        config.setPathStyleAccessEnable(true);
        return config;
    }

    /**
     * Checks for the bucket first so an existing one is reused. Either call can throw, and
     * dealUploadFile turns that into a fail callback.
     */
    public static void createBucket(){
        if (!isBucketExist()){
            getBosClient().createBucket(bucketName);
        }
    }

    public static boolean isBucketExist(){
        return getBosClient().doesBucketExist(bucketName);
    }

    /**
     * The key is a 16-character slice of the MD5 of today's date string, a slash, a random UUID
     * and the file extension. Files uploaded under the same date string share one prefix, while
     * the UUID keeps each key unique. The key is also kept in the static path field.
     */
    public static String getObjectKey(File file){
        // 使用API上传生成的Object的名称
        path= MD5.getMD5String(DateUtil.getCurTodayString()).substring(8,24)+"/"+ UUID.randomUUID().toString()+"."+ FileUtils.getFileExtension(file);
        return path;
    }
    /**
     * Last generated object URL, written by the progress callback and passed to success.
     */
    private static String urlStr;
    /**
     * Blocking upload meant for a background thread. Each path through it that returns normally
     * ends in exactly one fail, or in success followed by complete.
     */
    public synchronized static void  dealUploadFile(final CosXmlListener callBack, final File file)  {
        // 丢弃旧的client，用当前的临时凭证重新创建
        client=null;
        try {
            createBucket();
        } catch (Exception e) {
            callBack.fail(null);
            return;
        }
        final String key=getObjectKey(file);

        PutObjectRequest request = new PutObjectRequest(bucketName,key, file);
// 设置存储对象的元数据
        ObjectMetadata meta = new ObjectMetadata();
        // The content type is fixed to text/plain whatever the file is, and the length comes from
        // the file on disk.
        meta.setContentType("text/plain");
        meta.setContentLength(file.length());
        request.setObjectMetadata(meta);
        // A one-element array lets the anonymous callback hand its result back to this method,
        // because a captured local must be effectively final.
        final FileCenteResourceResponseBean[] rb = new FileCenteResourceResponseBean[1];
        request.setProgressCallback(new BosProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(long currentSize, long totalSize, PutObjectRequest request) {
                //当前的上传进度，单位为byte
                callBack.progress(currentSize,totalSize);

                // The result bean is built only when the reported size reaches the total. If that
                // callback never arrives, rb[0] stays null and the upload is reported as failed
                // below.
                if (currentSize==totalSize){

                    urlStr=getBosClient().generatePresignedUrl(bucketName,key,-1).toString();
                    // For bucket names containing "open", the URL keeps only its path plus the
                    // second query parameter. For example,
                    // host/b/k?x-bce-security-token=T&authorization=A becomes
                    // host/b/k?authorization=A.
                    if(EmptyUtils.isNotEmpty(urlStr)&&urlStr.contains("?x-bce-security-token")){
                        if(EmptyUtils.isNotEmpty(bucketName)&&bucketName.contains("open")){
                            String[] s=urlStr.split("\\?");
                            String url=s[0]+"?"+s[1].split("&")[1];
                            urlStr=url;
                        }
                    }
                    rb[0] = new FileCenteResourceResponseBean();
                    rb[0].setLocalpath(file.getAbsolutePath());
                    rb[0].setObjKey(key);
                   FileCenteResourceResponseBean.DataBean data = new FileCenteResourceResponseBean.DataBean();
                    // The same presigned URL serves as both download and preview address, and the
                    // aliYun flag is cleared.
                    data.setAliYun(false);
                    data.setDownloadUrl(urlStr);
                    data.setPreviewUrl(urlStr);
                    data.setFileLength(file.length());
                    rb[0].setData(data);
                }
            }
        });
        try {
            // Any exception from putObject is reported as fail once, and the upload ends there.
            putObjectResponse = getBosClient().putObject(request);
        } catch (Exception e) {
            callBack.fail(null);
            return;
        }
        if(putObjectResponse==null ||rb[0]==null){
            callBack.fail(null);
        }else {
            // putObject只在服务端返回2xx时给出响应，其余状态抛出BceServiceException
            int code = 200;
            // Clears the shared static response so a later call cannot see this upload's response.
            putObjectResponse=null;
            if(code>=200&&code<300){
                callBack.success(urlStr,rb[0]);
                callBack.complete();
            }
            else{
                callBack.fail(null);
            }
        }
    }
    /**
     * Entry point. It only starts the token request; the upload itself happens later on a separate
     * thread, so the caller never waits on an upload already running.
     */
    public static void uploadFile(final CosXmlListener callBack, final File file){
        getSessionTokenRequest(callBack,file);
    }

    /**
     * Chooses the token endpoint path: the parent API when AppUtil.isJiazhang() is true, otherwise
     * the xwpx API. The initial value is overwritten in both branches.
     */
    public static String getgetSessionTokenRequestUrl() {

        String gettokenUrl = "/bmp-parent-api/user/getSessionTokenRequestV2";
        if(AppUtil.isJiazhang()){
            gettokenUrl = "/bmp-parent-api/user/getSessionTokenRequestV2";
        }else{
            gettokenUrl = "/bmp-xwpx-api/user/getSessionTokenRequestV2";
        }
        return gettokenUrl;
    }

    private static void getSessionTokenRequest(final CosXmlListener callBack, final File file){
        // Both values come from shared preferences. If either is empty, the method shows a toast
        // and returns without calling the listener, so the caller gets no fail callback.
        String usessionid=SPUtils.getInstance().getString("bd_usessionid");
        bucketName=SPUtils.getInstance().getString("bd_bucke");
        if(EmptyUtils.isEmpty(bucketName)){

            ToastUtil.showToast("bucketName为空");
            return;
        }
        if(EmptyUtils.isEmpty(usessionid)){
            ToastUtil.showToast("usessionid为空");
            return;

        }

        String gettokenUrl=getgetSessionTokenRequestUrl();
        // The request runs on the IO scheduler and its result arrives on the Android main thread,
        // which is why the blocking upload is moved to a new thread below.
        HttpApi.Instanse().getTimService(TencentCloudUploadUtils.opengatewayUrl).getSessionTokenRequest(gettokenUrl,usessionid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ResponseBody>() {
                    @Override
                    public void doOnNext(ResponseBody result) {
                        try {
                            String resultString=result.string();
                            JSONObject userObj = new JSONObject(resultString);
                            String err = userObj.optString("retCode");
                            // Only retCode "000000" counts as success. The credentials are written
                            // to the shared static fields before the upload thread starts, and
                            // dealUploadFile reads them through getBosClient.
                            if ("000000".equals(err)) {
                                JSONObject dataObj = userObj.optJSONObject("data");
                                ak= dataObj.optString("accessKeyId");
                                sk= dataObj.optString("secretAccessKey");
                                token= dataObj.optString("securityToken");
                                String expiredTime=dataObj.optString("expiresAt");

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                          dealUploadFile(callBack,file);
                                    }
                                }).start();

                            } else {
                                // Any other code only shows a toast with the code and retDesc; the
                                // listener is not told.
                                ToastUtil.showToast("上传失败，错误码"+err+",错误描述"+userObj.optString("retDesc"));

                            }


                        } catch (Exception e) {
                           // Failures reading the body or parsing the JSON go to onError, which
                           // leaves handling to BaseSubscriber.
                           onError(e);
                            return;
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                    }
                });
    }
}
