/*
 * Uploads a local file through TencentCloudUploadUtils.doTencentUploadAsy and relays the
 * listener's start, progress, success and failure to a RequestCallBack and to EventBus. The public
 * upload overloads all funnel into tencentCloudUploads(bucket, file, callBack, businessType),
 * which checks connectivity, counts the file as in flight, then starts the asynchronous upload.
 * The listener's start stores the running COSXMLTask in a field that
 * cancelBaiduCloudMultipartUpload reads, so a cancel reaches only the task stored by the latest
 * start callback. On success the response becomes a JSON description string passed to onSuccess.
 */
package net.cylalix.app.manager;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.cos.xml.transfer.COSXMLTask;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.EyuPreference;
import net.cylalix.app.callback.CosXmlListener;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.upload.UploadProgressEvent;
import net.cylalix.app.upload.filemanager.FileCenteResourceResponseBean;
import net.cylalix.app.http2.http.callback.RequestCallBack;
import net.cylalix.app.http2.http.ResponseInfo;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.NetWorkUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileManager {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler();
    private boolean isMultiUploadCancel = false;
    /**
     * Per-file count of upload requests in progress; File keys compare by path, and a file counts
     * as valid while its value is above zero.
     */
    private final HashMap<File, Integer> mUploadingFileMap = new HashMap<>();
    private boolean isAliYun;
    private COSXMLTask task;

    /**
     * Starts a new key at 1 and increments existing ones, so two uploads of the same file give a
     * count of 2.
     */
    private void addUploadingFile(File file) {
        if (mUploadingFileMap.containsKey(file)) {
            int count = mUploadingFileMap.get(file);
            count++;
            mUploadingFileMap.put(file, count);
        } else {
            mUploadingFileMap.put(file, 1);
        }
    }

    /**
     * Files not in the map are ignored; the count never drops below zero, and the key is kept with
     * 0 instead of being removed, so a count of 1 becomes 0 and isValidUploadFile then returns
     * false.
     */
    private void removeUploadingFile(File file) {
        if (mUploadingFileMap.containsKey(file)) {
            int count = mUploadingFileMap.get(file);
            if (count > 0) {
                count--;
            }
            mUploadingFileMap.put(file, count);
        }
    }

    public boolean isAliYun() {
        return isAliYun;
    }

    public void setAliYun(boolean aliYun) {
        isAliYun = aliYun;
    }

    /**
     * Lowers each file by one rather than to zero: a file at 2 stays at 1 and is still valid. Only
     * existing keys are re-put, so iterating keySet here does not throw
     * ConcurrentModificationException.
     */
    private void removeAllUploadingFile() {
        for (File file : mUploadingFileMap.keySet()) {
            removeUploadingFile(file);
        }
    }

    /**
     * False both for files never added and for files whose count has reached 0.
     */
    private boolean isValidUploadFile(File file) {
        if (mUploadingFileMap.containsKey(file)) {
            int count = mUploadingFileMap.get(file);
            return count > 0;
        } else {
            return false;
        }
    }

    /**
     * The userId argument is not passed on; the call uses a null bucket and the business type
     * "web".
     */
    public void uploadBaiduCloud(final File file, final String userId, final RequestCallBack<String> callBack) {
        tencentCloudUploads(file, callBack,"web");
    }
    /**
     * Same path as the overload above, but with the caller's bucket and business type.
     */
    public void uploadBaiduCloud(String bucket, final File file, String businessType, final RequestCallBack<String> callBack) {
        tencentCloudUploads(bucket,file, callBack,businessType);
    }

    /**
     * Appends one record to a JSON array kept in preferences under a key built from the current
     * person id, so each person has a separate list; an empty stored string starts a new array. On
     * a JSONException, for example a malformed stored string, the trace is printed and nothing is
     * written.
     */
    private void saveHomeworkCmsParams(String bosKey, String userId, File file, String md5) {
        try {
            String key = EyuPreference.I().getPersonId() + "_homework_cms_params";
            String params = EyuPreference.I().getString(key, "");
            JSONArray jsonArray;
            if (TextUtils.isEmpty(params)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(params);
            }
            JSONObject param = new JSONObject();
            param.put("bosKey", bosKey);
            param.put("userId", userId);
            param.put("fileName", file.getName());
            param.put("md5", md5);
            param.put("fileLength", file.length());
            jsonArray.put(param);
            EyuPreference.I().putString(key, jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 网盘资料上传
     * @param file
     * @param callBack
     */
    public void uploadNetdiskBaiduCloud(final File file, final RequestCallBack<String> callBack) {
        // Uses a null bucket and the business type "web".
        tencentCloudUploads(file, callBack,"web");
    }

    /**
     * 腾讯云上传
     * @param file
     * @param callBack
     */
    public void tencentCloudUploads(final File file, final RequestCallBack<String> callBack,String businessType) {
        // Forwards with a null bucket.
        tencentCloudUploads(null,file,callBack,businessType);
    }
    /**
     * 腾讯云上传
     * @param file
     * @param callBack
     */
    public void tencentCloudUploads(String bucket,final File file, final RequestCallBack<String> callBack,String businessType) {
        // The offline check runs only when the application instance exists. The failure is posted
        // through the handler, so onFailure runs on the looper of the thread that created this
        // manager, and the method returns before the file is counted.
        if (EyuApplication.I != null && !NetWorkUtil.isAvailable(EyuApplication.I)) {
            if (callBack != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(null, "当前网络无法连接");
                    }
                });
            }
            return;
        }
        // Counted before the asynchronous call; within this class the count is lowered only by
        // cancelBaiduCloudMultipartUpload.
        addUploadingFile(file);
        isMultiUploadCancel = false;
        TencentCloudUploadUtils.doTencentUploadAsy(EyuApplication.I.getApplicationContext(), bucket,file, new CosXmlListener() {
                @Override
                public void start(COSXMLTask cosxmlTask) {
                    if (null != callBack) {
                        callBack.onStart();
                    }
                    // Kept so cancel() can reach the running task; a later upload's start
                    // overwrites it.
                    task = cosxmlTask;
                    // A status 0 event tells EventBus subscribers that the upload of this file has
                    // begun.
                    UploadProgressEvent event = new UploadProgressEvent();
                    event.status = 0;
                    event.file = file;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void progress(long progress, long max) {
                    Log.e("HKX", " currentLen :" + progress + ",totalLen" + file.length());
                    // For example, 512 of 2048 bytes gives 0.25, so 25, posted as
                    // "uploadAudio_25". If max is 0, 0/0 is NaN and casts to 0, while a positive
                    // progress over 0 is infinity and casts to Integer.MAX_VALUE.
                    int percent = (int) (((double) progress / max) * 100);
                    if (null != callBack) {
                        callBack.onLoading(max,progress, true);
                    }
                    EventBus.getDefault().post("uploadAudio_" + percent);
                }

                @Override
                public void success(String fid, Object item) {
                    if (null != callBack) {
                        // Nothing is built without a callback. The JSON describes the file at the
                        // response's local path, not the file argument.
                        FileCenteResourceResponseBean uploadResponse = (FileCenteResourceResponseBean) (item);
                        File currentFile = new File(uploadResponse.getLocalpath());
                        JSONObject descJsonObj = new JSONObject();
                        try {
                            descJsonObj.put("resourceName", currentFile.getName());
                            descJsonObj.put("resourceSize", currentFile.length());
                            // The extension is the last dot-separated part: "report.final.pdf"
                            // gives "pdf", and a name without a dot gets no resourceExt.
                            String[] fileNames = currentFile.getName().split("\\.");
                            if (fileNames.length > 1) {
                                String type = fileNames[fileNames.length - 1];
                                descJsonObj.put("resourceExt", type);
                            }
                            // Without response data the caller gets onFailure even though the
                            // transfer reported success. resourceId and resourceUrl both carry the
                            // fid, and sourceFrom is "5" when the data is flagged AliYun,
                            // otherwise "2".
                            if (EmptyUtils.isNotEmpty(uploadResponse.getData())) {
                                descJsonObj.put("resourceId", uploadResponse.getData().getFid());
                                descJsonObj.put("resourceUrl", uploadResponse.getData().getFid());
                                descJsonObj.put("downUrl", uploadResponse.getData().getDownloadUrl());
                                descJsonObj.put("previewUrl", uploadResponse.getData().getPreviewUrl());
                                descJsonObj.put("sourceFrom", uploadResponse.getData().isAliYun()? "5":"2");
                                descJsonObj.put("md5", FileUtil.getFileMD5(currentFile));
                                descJsonObj.put("localpath", currentFile.getAbsolutePath());
                                descJsonObj.put("objKey", uploadResponse.getObjKey());
                                ResponseInfo<String> responseInfo = new ResponseInfo<>(null, descJsonObj.toString(), false);
                                callBack.onSuccess(responseInfo);
                            } else {
                                callBack.onFailure(null, "上传文件处理中心失败");
                            }
                        } catch (JSONException e) {
                            // JSON errors go through this listener's fail, so the caller receives
                            // onFailure with the exception message.
                            fail(e);
                        }
                    }
                }

                @Override
                public void fail(Throwable throwable) {
                    if (null != callBack) {
                        // A null throwable is reported with a generic upload-failed message.
                        callBack.onFailure(null, throwable == null ? "上传失败" : throwable.getMessage());
                    }
                }

                @Override
                public void complete() {
                }
            });
    }

    /**
     * 腾讯云取消
     */
    public void cancelBaiduCloudMultipartUpload() {
        // Sets the flag, lowers every tracked file's count by one, then cancels the stored task if
        // start has supplied one.
        isMultiUploadCancel = true;
        removeAllUploadingFile();
        cancel();
    }

    private void cancel() {
        if (null != task) {
            task.cancel();
        }
    }
    /**
     * 阿里云上传
     *
     * @param file
     * @param userId
     * @param callBack
     */
    public void uploadAliCloud(final File file, final String userId, final RequestCallBack<String> callBack) {
    }

}
