/*
 * Uploads files and streams to an S3-compatible object store through the AWS SDK's TransferManager
 * and reports the outcome to a CosXmlListener. getSessionTokenRequest fetches temporary
 * credentials and reads the bucket name, stores them in static fields, then runs uploadFile on a
 * pool thread. uploadFile builds or reuses the shared AmazonS3Client from those fields, creates
 * the bucket if needed, uploads under a fresh object key and passes back a signed or plain URL.
 * The credentials, bucket, key and client are static and shared by every caller, so the credential
 * fields must be set before any upload starts.
 */
package net.cylalix.app.ecloudutils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManagerConfiguration;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.CreateBucketRequest;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

public class ECloudUploadUtils {
    /**
     * getSessionTokenRequest sets the credential fields, and getAmazonS3Client compares accessKey
     * with lastAccessKey to decide whether the cached client is still current.
     */
    public static String accessKey = "";
    public static AmazonS3Client client;
    public static String lastAccessKey = "";
    public static final String region = "beijing7";
    /**
     * getSessionTokenRequest replaces this default with the stored eos_bucket value, and the name
     * decides both the ACL and the URL form in uploadFile.
     */
    public static String bucketName = "xwpx-mm";
    public static String secretKey = "";
    private static String token;

    /**
     * Object key of the current upload, reassigned by each uploadFile call; because uploadFile is
     * synchronized, one call cannot overwrite it while another is still using it.
     */
    public static String key = "";
    public static String hostname = EyuApplication.I.getString(R.string.eos_hostname);

    public static synchronized AmazonS3Client getAmazonS3Client() {
        // The client is reused only while the access key is unchanged; a new key from a token
        // refresh builds a new client with the new secret and token.
        if (client != null && lastAccessKey.equals(accessKey)) {
            return client;
        }

        BasicSessionCredentials credentials = new BasicSessionCredentials(accessKey, secretKey, token);
        client = new AmazonS3Client(credentials, configClient());
        client.setEndpoint(hostname);
        client.setSignerRegionOverride(region);
        // Path-style access puts the bucket name in the URL path rather than in the host name, and
        // requests are signed for region instead of a region taken from the endpoint.
        S3ClientOptions options = S3ClientOptions.builder().setPathStyleAccess(true).build();
        client.setS3ClientOptions(options);

        lastAccessKey = accessKey;
        return client;

    }

    /*
     *  创建s3client的配置信息，超时、重试次数的设置
     */
    public static ClientConfiguration configClient() {
        ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setMaxConnections(10);//客户端创建的connection的最大数量
        clientConfig.setSocketTimeout(15000);//请求超时时间设置
        clientConfig.setConnectionTimeout(15000);//连接超时时间设置
        clientConfig.setMaxErrorRetry(3);//重试次数设置
        return clientConfig;
    }

    /**
     * 创建空间
     */
    public static void createBucket() {
        // Each call asks the server whether the bucket exists, so the bucket is created only on
        // first use, with the ACL chosen below.
        if (!isBucketExist()) {
            CreateBucketRequest createBucketRequest = new CreateBucketRequest(bucketName);
            //设置访问权限，xwpx-open 空间为公有读，其余为私有
            createBucketRequest.setCannedAcl("xwpx-open".equalsIgnoreCase(bucketName) ? CannedAccessControlList.PublicRead : CannedAccessControlList.Private);
            getAmazonS3Client().createBucket(createBucketRequest);
        }
    }

    /**
     * 存储空间是否存在
     */
    public static boolean isBucketExist() {
        return getAmazonS3Client().doesBucketExist(bucketName);//判断存储空间是否存在
    }

    /**
     * 获取对象路径
     * @param localPath
     * @return
     */
    public static String getObjectKey(File localPath) {
        String today = DateUtil.getCurTodayString();
        // The prefix is characters 8 to 23 of the MD5 string of the day string, so every upload on
        // the same day shares one folder. The UUID makes each name unique, and the file's
        // extension is kept, giving a key of the form prefix/uuid.jpg for a jpg file.
        return MD5.getMD5String(today).substring(8,24)+"/"+ UUID.randomUUID().toString()+
                "."+ FileUtils.getFileExtension(localPath);
    }

    /**
     * Five threads serve the uploads queued by getSessionTokenRequest, and a sixth queued task
     * waits for a free thread; uploadFile is synchronized, so the uploads themselves still run one
     * at a time.
     */
    public static ExecutorService pool; //线程池

    /**
     * 获取线程池，未设置时新建一个
     */
    public synchronized static ExecutorService getPool() {
        if (pool != null){
            return pool;
        }
        pool = Executors.newFixedThreadPool(5);//设置5个线程
        return pool;
    }

    /**
     * 上传文件
     * @param callBack
     * @param file
     */
    public synchronized static void uploadFile(final CosXmlListener callBack, final File file) {
        key = getObjectKey(file);
        final long[] currentLength = {0};
        // An empty or missing file only shows a toast; the callback gets neither fail nor complete
        // in this case.
        if (file == null || file.length() == 0 || !file.exists()) {
            ToastUtil.showToast("\u6587\u4ef6\u4e3a\u5927\u5c0f\u4e3a0\u6216\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u4e0a\u4f20");
            return;
        }
        try {
            // A failure checking or creating the bucket ends the call with fail followed by
            // complete, the same pair the later failure paths send.
            createBucket();
        } catch (AmazonClientException e) {
            callBack.fail(new Throwable("\u6570\u636e\u4e2d\u65ad\uff0c\u4e0a\u4f20\u5931\u8d25"));
            callBack.complete();
            return;
        }
        // The manager gets a pool of its own, which shutdownNow ends with it.
        TransferManager transferManager = new TransferManager(getAmazonS3Client(), Executors.newFixedThreadPool(5));
        // Part size and the multipart threshold are set before the upload is started below.
        transferManagerConfiguration(transferManager);
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ObjectMetadata objectMetaData = new ObjectMetadata();
        objectMetaData.setContentLength(file.length());
        PutObjectRequest req = new PutObjectRequest(bucketName, key, file);
        req.setCannedAcl("xwpx-open".equalsIgnoreCase(bucketName)? CannedAccessControlList.PublicRead : CannedAccessControlList.Private);//xwpx-open 空间的文件设为公有读，其余为私有
        req.setGeneralProgressListener(new ProgressListener() {
            @Override
            public void progressChanged(ProgressEvent progressEvent) {
                // Each event reports only the bytes moved since the previous one, so they are
                // summed in a one-element array the anonymous listener can change; events of 4096
                // and 8192 bytes report 4096 and then 12288, each against file.length().
                currentLength[0] += progressEvent.getBytesTransferred();
                callBack.progress(currentLength[0], file.length());
            }
        });
        // waitForCompletion blocks the calling thread until the transfer ends, which is why
        // getSessionTokenRequest runs uploadFile on the pool and not on the main thread.
        Upload upload = transferManager.upload(req);
        try {
            // Or you can poll to trak the process
            upload.waitForCompletion();
        } catch (AmazonClientException e) {
            callBack.fail(new Throwable("\u6570\u636e\u4e2d\u65ad\uff0c\u4e0a\u4f20\u5931\u8d25"));
            callBack.complete();
            e.printStackTrace();
            transferManager.shutdownNow(false);
            return ;
        } catch (InterruptedException e) {
            callBack.fail(new Throwable("\u6570\u636e\u4e2d\u65ad\uff0c\u4e0a\u4f20\u5931\u8d25"));
            callBack.complete();
            e.printStackTrace();
            transferManager.shutdownNow(false);
            return ;
        }

        // Only the manager's pools are stopped; the cached client signs the URL just below and
        // serves the next upload.
        transferManager.shutdownNow(false);

        //4.获取已签名的私有空间对象临时访问链接
        GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(
                bucketName, key);

        // 链接有效期为5分钟
        long expirationTime = System.currentTimeMillis();
        // 5 * 60 * 1000 is 300,000 ms added to the current time.
        Date expiration = new Date(expirationTime + 5 * 60 * 1000);
        generatePresignedUrlRequest.setExpiration(expiration);

        // client is the field getAmazonS3Client filled for the bucket check and the upload, so the
        // URL is signed with the same credentials.
        URL url = client.generatePresignedUrl(generatePresignedUrlRequest);
        FileCenteResourceResponseBean responseBean = new FileCenteResourceResponseBean();
        String downloadUrl = url.toString();
        // For the public-read xwpx-open bucket, the query string that holds the signature is cut
        // off, so path?signature becomes just path, a link that does not expire. Other buckets
        // keep the full signed URL, valid for five minutes.
        String resultUrl = "xwpx-open".equalsIgnoreCase(bucketName) ? downloadUrl.split("\\?")[0] : downloadUrl;
        responseBean.setLocalpath(file.getAbsolutePath());
        responseBean.setObjKey(key);
        FileCenteResourceResponseBean.DataBean dataBean = new FileCenteResourceResponseBean.DataBean();
        dataBean.setAliYun(false);
        dataBean.setDownloadUrl(resultUrl);
        dataBean.setPreviewUrl(resultUrl);
        dataBean.setFileLength(file.length());
        responseBean.setData(dataBean);
        // The same URL is passed to success and stored as both the download and the preview URL,
        // and complete follows.
        callBack.success(resultUrl, responseBean);
        callBack.complete();
    }

    /**
     * 输入流上传
     * @param callBack
     * @param key
     * @param inputStream
     * @param length
     */
    public static void uploadStream(final CosXmlListener callBack, String key, InputStream inputStream, long length) {
        // Each call makes a new pool and transfer manager that shutdownNow ends after the upload,
        // whether it succeeds or fails; the cached client is kept for the next upload.
        ExecutorService threadPool = Executors.newFixedThreadPool(5);
        TransferManager transferManager = new TransferManager(getAmazonS3Client(), threadPool);
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentLength(length);
        // Unlike uploadFile, this uses the caller's key and stream with the default transfer
        // configuration, and it neither checks nor creates the bucket.
        Upload upload = transferManager.upload(bucketName, key, inputStream, objectMetadata);
        try {
            // Or you can poll to trak the process
            upload.waitForCompletion();
            System.out.println("Upload complete.");
            // Only this path calls complete, and it passes a null response bean; the failure paths
            // below call fail alone.
            callBack.success(key, null);
            callBack.complete();
        } catch (AmazonClientException e) {
            callBack.fail(new Throwable("\u6570\u636e\u4e2d\u65ad\uff0c\u4e0a\u4f20\u5931\u8d25"));
            e.printStackTrace();
        } catch (InterruptedException e) {
            callBack.fail(new Throwable("\u6570\u636e\u4e2d\u65ad\uff0c\u4e0a\u4f20\u5931\u8d25"));
            e.printStackTrace();
        }
        transferManager.shutdownNow(false);
    }

    /**
     * 块大小超过后，分片上传，以及多线程分片
     * @param transferManager
     */
    public static void transferManagerConfiguration(TransferManager transferManager){
        TransferManagerConfiguration transferManagerConfig = new TransferManagerConfiguration();
        // The part size is 10,485,760 bytes and the threshold is 104,857,600 bytes, so a 50 MiB
        // file is sent in one request, while a 250 MiB file is split into parts of at least 10
        // MiB.
        transferManagerConfig.setMinimumUploadPartSize(10*1024 * 1024L);//设置分片大小
        transferManagerConfig.setMultipartUploadThreshold(100*1024 * 1024L);//超过此大小时分片上传
        transferManager.setConfiguration(transferManagerConfig);
    }

    public static void getSessionTokenRequest(final CosXmlListener callBack, final File file) {
        // The bucket is read from stored preferences on every request, so an upload started here
        // can target a different bucket than the previous one.
        bucketName = SPUtils.getInstance().getString("eos_bucket");
        String usessionid = SPUtils.getInstance().getString("eos_usessionid");
        // The session id falls back to the logged-in user's id when none is stored, and if both
        // are empty only a toast is shown and no request is sent.
        if (EmptyUtils.isEmpty(usessionid)) {
            usessionid = EyuApplication.I.getJyUser().getUsessionid();
        }
        boolean jiazhang = AppUtil.isJiazhang();
        String userserverUrl = "/bmp-xwpx-api/user/getSessionTokenRequestV2";
        // The parent API path is chosen when isJiazhang is true, and both other branches give the
        // same xwpx path.
        if (jiazhang) {
            userserverUrl = "/bmp-parent-api/user/getSessionTokenRequestV2";
        } else if (AppUtil.isJigou()) {
            userserverUrl = "/bmp-xwpx-api/user/getSessionTokenRequestV2";
        }
        if (EmptyUtils.isEmpty(usessionid)) {
            ToastUtil.showToast("usessionid\u4e3a\u7a7a");
            return;
        }
        // The request runs on the io scheduler and its result is handled on the main thread, which
        // is why the blocking upload is handed to the pool below.
        HttpApi.Instanse().getTimService(TencentCloudUploadUtils.opengatewayUrl).getSessionTokenRequest(userserverUrl, usessionid).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<ResponseBody>() {
            @Override
            public void doOnNext(ResponseBody result) {
                try {
                    String string = result.string();
                    JSONObject jsonObject = new JSONObject(string);
                    String retCode = jsonObject.optString("retCode");
                    // Only retCode 000000 counts as success. The credentials are written to the
                    // static fields before uploadFile runs, so getAmazonS3Client sees the new
                    // access key and builds a new client.
                    if ("000000".equals(retCode)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        accessKey = data.optString("accessKeyId");
                        secretKey = data.optString("secretAccessKey");
                        token = data.optString("securityToken");
                        String expired = data.optString("expiresAt");
                        getPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                uploadFile(callBack, file);
                            }
                        });
                    } else {
                        // Any other code only shows a toast with the code and retDesc, and the
                        // callback is not told.
                        String errorMsgDesc = jsonObject.optString("retDesc");
                        ToastUtil.showToast("\u4e0a\u4f20\u5931\u8d25\uff0c\u9519\u8bef\u7801" + retCode + ",\u9519\u8bef\u63cf\u8ff0" + errorMsgDesc);
                    }
                } catch (Exception e) {
                    // Parsing and I/O failures, including a response without a data object, go to
                    // onError, which only defers to BaseSubscriber; the callback is not told.
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }
}
