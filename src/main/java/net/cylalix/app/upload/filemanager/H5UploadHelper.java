/*
 * Uploads a batch of local files, one after another, to Tencent Cloud object storage, then hands
 * the results either to a Java callback or to the web page of the hosting browser activity. A
 * single shared instance is set up through getInstance/init. uploadFile() then runs the first path
 * through VideoUtils.compressVideo, may open a progress dialog, and starts the chain. Each
 * successful upload removes its path from the shared path list, adds an UploadFile record to
 * uploadFiles and starts the next path. When the list is empty, the records go to
 * UploadCallBack.onSuccess or, after a one-second delay, to mothed.setUploadFile in the WebView.
 * Network-disk resources that are already stored skip the upload and are posted to the page
 * directly.
 */
package net.cylalix.app.upload.filemanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.cos.xml.transfer.COSXMLTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.callback.CallBack;
import net.cylalix.app.callback.CosXmlListener;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.upload.VideoUtils;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.FileUtils;
import net.cylalix.app.utils.MiscUtils;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.log.Log;
import net.cylalix.app.webview.IBrowserActivity;
import net.cylalix.app.webview.SysWebView;
import net.cylalix.app.widget.NiftyDialogBuilder;
import net.cylalix.app.widget.UploadDialog;

import org.json.JSONObject;

public class H5UploadHelper {


    private String appFolder;
    private int is2NetDisk;
    /**
     * 0 shows the progress dialog and keeps it updated; any other value runs the whole batch with
     * no dialog.
     */
    private int isShowProgtessTips;
    private int fileLocation;


    /**
     * When true, results go to the WebView even if an UploadCallBack is set; failures still reach
     * the callback.
     */
    private boolean isNewUpdateMethod;
    boolean isCanceled;

    private UploadDialog mUploadDialog;
    public static final int UPLOAD_CMS = 0;
    public static final int UPLOAD_TENCENT = 2;
    public static final int UPLOAD_PLATFORM = 3;
    public static final int UPLOAD_ALIYUN = 4;
    public static final int UPLOAD_BAIDU = 1;
    private String appid;
    private String bucket;
    /**
     * init stores the caller's list itself, not a copy, and this class changes it: the first entry
     * may be replaced after compression, and each uploaded path is removed.
     */
    private List<String> loacalPATH;

    public static int uploadFileType;

    /**
     * One instance serves all callers, and each getInstance call re-runs init on it, replacing the
     * activity, bucket and path list.
     */
    static H5UploadHelper h5UploadHelper;
    Activity mActivity;
    JyUser mJyUser;

    public UploadCallBack getUploadCallBack() {
        return uploadCallBack;
    }

    public void setUploadCallBack(UploadCallBack uploadCallBack) {
        this.uploadCallBack = uploadCallBack;
    }

    /**
     * init never touches this, so a callback set earlier stays in place across later getInstance
     * calls until it is replaced.
     */
    UploadCallBack uploadCallBack;

    /**
     * Holds paths the user chose to abandon; any entry makes the end of the batch drop its
     * results. Both lists are cleared when a batch starts.
     */
    private final List<String> cancelledList = new ArrayList<>();
    /**
     * Gets a path once the results have been posted to the page; while it has entries, choosing to
     * continue no longer reopens the progress dialog.
     */
    private final List<String> completeList = new ArrayList<>();

    /**
     * Same as the full overload with appId and bucket both null.
     */
    public static H5UploadHelper getInstance(Activity mActivity, List<String> loacalPATH, int is2NetDisk, String appFolder, int isShowProgtessTips, boolean isNewUpdateMethod) {
        return getInstance(mActivity, null, null, loacalPATH, is2NetDisk, appFolder, isShowProgtessTips, isNewUpdateMethod);
    }

    /**
     * Creates the instance on first use and re-initialises it with the given arguments on every
     * call.
     */
    public static H5UploadHelper getInstance(Activity mActivity, String appId, String bucket, List<String> loacalPATH, int is2NetDisk, String appFolder, int isShowProgtessTips, boolean isNewUpdateMethod) {
        if (h5UploadHelper == null) {
            h5UploadHelper = new H5UploadHelper();
        }
        h5UploadHelper.init(mActivity, appId, bucket, loacalPATH, is2NetDisk, appFolder, isShowProgtessTips, isNewUpdateMethod);
        return h5UploadHelper;
    }

    public void init(Activity activity, List<String> loacalPATH, int is2NetDisk, String appFolder,
                     int isShowProgtessTips, boolean isNewUpdateMethod) {
        init(activity, null, null, loacalPATH, is2NetDisk, appFolder, isShowProgtessTips, isNewUpdateMethod);
    }

    /**
     * @param activity           上下文对象
     * @param loacalPATH         本地路径
     * @param isShowProgtessTips 0 显示上传进度弹窗
     */

    public void init(Activity activity, String appId, String bucket, List<String> loacalPATH, int is2NetDisk, String appFolder,
                     int isShowProgtessTips, boolean isNewUpdateMethod) {
        mActivity = activity;
        this.bucket = bucket;
        this.loacalPATH = loacalPATH;
        this.is2NetDisk = is2NetDisk;
        this.appFolder = appFolder;
        this.isShowProgtessTips = isShowProgtessTips;
        this.isNewUpdateMethod = isNewUpdateMethod;
        this.mJyUser = EyuApplication.I.getJyUser();
    }


    /**
     * One record per successful upload in the current batch, in upload order; a failed
     * createUploadFile adds nothing.
     */
    ArrayList<UploadFile> uploadFiles = new ArrayList<>();

    /**
     * 1-based number of the file now uploading, shown in the dialog. With 3 paths it shows 1, 2, 3
     * and reaches 4 after the last success; size keeps the total taken before any path is removed.
     */
    int mCurrentUploadCount = 1;
    int size;


    /**
     * Starts a batch. It returns silently when the activity is gone or finishing, or when there
     * are no paths, and no callback runs in those cases.
     */
    public void uploadFile() {
        uploadFiles.clear();
        cancelledList.clear();
        completeList.clear();
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        if (EmptyUtils.isEmpty(loacalPATH)) {
            return;
        }

        mCurrentUploadCount = 1;
        size = loacalPATH.size();
        // Only the first path goes through compressVideo; later paths are uploaded exactly as they
        // appear in the list.
        String originPath = loacalPATH.get(0);
        VideoUtils.compressVideo(true, originPath, new CallBack<File>() {
            @Override
            public void doNext(File file) {
                // With no usable file, nothing is uploaded, no dialog appears and no failure is
                // reported.
                if (file == null || !FileUtils.isFileExists(file))
                    return;
                // The dialog and the start of the upload are run on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!originPath.equalsIgnoreCase(file.getAbsolutePath())) {
                            // The compressed path replaces the original so that getNextUploadPath
                            // later finds and removes the path that was actually uploaded;
                            // otherwise the original would stay at the head of the list and be
                            // uploaded next.
                            Collections.replaceAll(loacalPATH, originPath, file.getAbsolutePath());
                        }
                        if (isShowProgtessTips == 0) {
                            showDialog(file.getAbsolutePath());
                        }
                        String absolutePath = file.getAbsolutePath();
                        uploadFile(absolutePath);
                    }
                });
            }
        });
    }

    /**
     * Also used by showDialog to close a previous dialog before opening a new one; a dialog that
     * is hidden, or whose owner activity is destroyed, is left alone.
     */
    public void onDestroy() {
        if (mUploadDialog != null && mUploadDialog.isShowing() && !MiscUtils.isDestroy(mUploadDialog.getOwnerActivity())) {
            mUploadDialog.dismiss();
        }
    }

    private void showDialog(String path) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        onDestroy();
        mUploadDialog = new UploadDialog(mActivity, R.style.NewLoading);
        mUploadDialog.show();
        mUploadDialog.setCurrent(mCurrentUploadCount);
        mUploadDialog.setTotal(size);
        // Back closes the progress dialog and asks whether to abandon. The listener returns false,
        // so the dialog's own key handling still runs.
        mUploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    showInterruptDialog(path);
                }
                return false;
            }
        });

    }

    //展示中断上传对话框
    private void showInterruptDialog(String path) {
        if (mActivity != null && !mActivity.isFinishing()) {
            NiftyDialogBuilder mNiftyDialog = NiftyDialogBuilder.getInstance(mActivity);
            mNiftyDialog.withTitle("正在上传文件，确定放弃吗？")
                    .withMessage(null)
                    .withDividerColor(null)
                    .withButtonLeftText("放弃上传")
                    .withButtonRightText("继续上传")
                    .setButtonLeftClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mNiftyDialog.dismiss();
                            // Cancelling only marks the path; the upload already running is not
                            // stopped, and the batch's results are dropped when it finishes.
                            cancelledList.add(path);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    }).setButtonRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNiftyDialog.dismiss();
                    // The new dialog takes the current count and total; once the results have been
                    // posted there is nothing left to show.
                    if (completeList.isEmpty()) {
                        showDialog(path);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            }).show();
        }
    }

    // step1 ： 上传腾讯云
    private void uploadFile(final String path) {
        // Each early return ends the chain silently, with neither uploadSuccess nor uploadfail
        // called.
        if (mActivity==null){
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // bucket is null when a short overload was used and is passed through as it is.
        TencentCloudUploadUtils.doTencentUploadAsy(mActivity, bucket, file, new CosXmlListener() {
            @Override
            public void progress(long progress, long max) {
                uploadPrgress(progress, max);
            }

            @Override
            public void success(String fid, Object result) {
                if (mActivity != null) {
                    mActivity.runOnUiThread(() -> {
                        // Name and size are read from the local path the response reports, not
                        // from the path argument.
                        FileCenteResourceResponseBean responseBean = (FileCenteResourceResponseBean) result;
                        File file = new File(responseBean.getLocalpath());
                        // If building the JSON throws, the exception is swallowed and neither
                        // uploadSuccess nor uploadfail runs, so the batch stops there.
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("resourceName", file.getName());
                            obj.put("resourceSize", file.length());
                            // The extension is the last dot-separated piece: "clip.tar.gz" gives
                            // "gz", and a name with no dot gets no resourceExt key.
                            String[] arr = file.getName().split("\\.");
                            if (arr.length > 1) {
                                obj.put("resourceExt", arr[arr.length - 1]);
                            }
                            // With no server data the file counts as failed.
                            if (EmptyUtils.isNotEmpty(responseBean.getData())) {
                                obj.put("resourceId", responseBean.getData().getFid());
                                // resourceUrl carries the fid, the same value as resourceId;
                                // createUploadFile later reads it back as the record's fid.
                                obj.put("resourceUrl", responseBean.getData().getFid());
                                obj.put("downUrl", responseBean.getData().getDownloadUrl());
                                obj.put("previewUrl", responseBean.getData().getPreviewUrl());
                                obj.put("sourceFrom", "2");
                                obj.put("md5", FileUtil.getFileMD5(file));
                                obj.put("localpath", file.getAbsolutePath());
                                obj.put("objKey", responseBean.getObjKey());
                                // Passes the requested path so that getNextUploadPath can match it
                                // in the list.
                                uploadSuccess(path, obj.toString());
                            } else {
                                uploadfail();
                            }
                        } catch (Exception e) {
                        }
                    });
                }
            }

            @Override
            public void fail(Throwable e) {
                // One failure ends the batch, and the remaining paths are not uploaded.
                if (mActivity != null)
                    mActivity.runOnUiThread(() -> uploadfail());
            }

            @Override
            public void complete() {

            }

            @Override
            public void start(COSXMLTask cosxmlTask) {

            }
        });
    }

    /**
     * Merges facts about the local file with the ids from the JSON built in success. It returns
     * null if the response is not valid JSON, and uploadSuccess then skips the record. fileType
     * stays 0 unless the activity is an IBrowserActivity.
     */
    public UploadFile createUploadFile(String path, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            UploadFile uploadFile = new UploadFile();
            File file = new File(path);
            uploadFile.fileName = file.getName();
            uploadFile.fileNameNoSuffix = getFileNameNoSuffix(file.getName());
            uploadFile.fileAlias = file.getName();
            // The md5 is computed again here with FileUtils; the JSON's md5 value is not read.
            uploadFile.md5 = FileUtils.getFileMD5ToString(file);
            if (mActivity instanceof IBrowserActivity) {
                uploadFile.fileType = ((IBrowserActivity) mActivity).getUploadFileType();
            }
            uploadFile.fileUrl = obj.optString("downUrl");
            uploadFile.fid = obj.optString("resourceUrl");
            uploadFile.resourceId = obj.optString("resourceId");
            uploadFile.fileExt = FileUtil.getExtensionName(file.getName());
            uploadFile.fileSize = file.length();
            uploadFile.localpath = path;
            uploadFile.objKey = obj.optString("objKey");
            return uploadFile;
        } catch (Exception e) {
            return null;
        }
    }

    // 把网盘文件回传给H5
    public void uploadSuccessNetDiskFiles(List<ResourcesBean> resourcesBeen) {
        if (resourcesBeen != null && resourcesBeen.size() > 0) {
            ArrayList<UploadFile> filesFromResList = getUploadFilesFromResList(resourcesBeen);

            if (mActivity != null && !mActivity.isFinishing() && mActivity instanceof IBrowserActivity) {
                SysWebView webview = ((IBrowserActivity) mActivity).getWebView();
                if (webview != null) {
                    try {
                        // The JSON sits inside a single-quoted JavaScript string literal, which is
                        // why it goes through escapeJsString first.
                        String script = "javascript:mothed.setUploadFile('" + escapeJsString(new Gson().toJson(filesFromResList)) + "')";
                        webview.evaluateJavascript(script, result -> {
                            Log.d("HKX", script);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Resources have no local file, so localpath and objKey stay null in these records.
     */
    private ArrayList<UploadFile> getUploadFilesFromResList(List<ResourcesBean> resourcesBeen) {
        ArrayList<UploadFile> uploadFiles = new ArrayList<>();
        for (int i = 0; i < resourcesBeen.size(); i++) {
            ResourcesBean res = resourcesBeen.get(i);
            UploadFile uploadFile = new UploadFile();
            uploadFile.fileName = res.getTitle();
            uploadFile.fileNameNoSuffix = getFileNameNoSuffix(res.getTitle());//不带后缀的文件名称
            uploadFile.fileAlias = res.getTitle();
            if (mActivity instanceof IBrowserActivity) {
                uploadFile.fileType = ((IBrowserActivity) mActivity).getUploadFileType();
            }
            uploadFile.fileUrl = res.getDownUrl();
            uploadFile.fid = res.getFid();
            uploadFile.md5 = res.getFileMd5();
            uploadFile.resourceId = res.getResId();
            uploadFile.fileExt = FileUtil.getExtensionName(res.getTitle());//扩展名
            uploadFile.fileSize = res.getFileLength();
            uploadFiles.add(uploadFile);
        }
        return uploadFiles;
    }

    /**
     * Escapes text so it stays one single-quoted JavaScript string literal: it's becomes it\'s,
     * and a newline becomes the two characters \n. U+2028 and U+2029 are escaped because
     * JavaScript source treats them as line terminators.
     */
    private static String escapeJsString(String s) {
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\u2028':
                    out.append("\\u2028");
                    break;
                case '\u2029':
                    out.append("\\u2029");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Cuts at the last dot: "a.b.mp4" gives "a.b", ".bashrc" gives "", and a name with no dot, an
     * empty name or null comes back unchanged.
     */
    public static String getFileNameNoSuffix(String filename) {
        String s = filename;
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                s = filename
                        .substring(0, dot);
            }
        }
        return s;
    }

    /**
     * Advances the batch: it updates the count, removes the finished path, records the result,
     * then either uploads the next path or delivers everything.
     */
    private void uploadSuccess(String path, String response) {

        mCurrentUploadCount++;
        if (isShowProgtessTips == 0) {
            mUploadDialog.setCurrent(mCurrentUploadCount);
        }
        // Must run before the end check, because this call is what removes the finished path from
        // the list.
        String nextUploadPath = getNextUploadPath(path);
        UploadFile file = createUploadFile(path, response);
        if (file != null)
            uploadFiles.add(file);
        // The batch finishes when no path remains, with or without the progress dialog.
        if (TextUtils.isEmpty(nextUploadPath) && !MiscUtils.isDestroy(mActivity)) {
            if (isShowProgtessTips == 0) {
                mUploadDialog.dismiss();
            }
            //完成了，恭喜！
            if (!cancelledList.isEmpty()) {//被取消了，啥也不干
                cancelledList.clear();
                return;
            }
            // The callback takes priority only for the old method; otherwise delivery falls
            // through to the WebView.
            if (uploadCallBack != null && !isNewUpdateMethod) {
                uploadCallBack.onSuccess(uploadFiles);
                return;
            }
            if (mActivity == null || mActivity != null && !(mActivity instanceof IBrowserActivity)) {
                return;
            }
            // completeList is only filled inside this delayed task, so during this second
            // "continue" can still reopen the dialog.
            EyuApplication.I.postDelayOnUI(new Runnable() {
                @Override
                public void run() {
                    SysWebView webview = ((IBrowserActivity) mActivity).getWebView();
                    if (webview != null) {
                        try {
                            completeList.add(path);
                            // HTML escaping is off, so characters such as < and & stay raw; the
                            // quote and backslash are then handled by escapeJsString.
                            String script = "javascript:mothed.setUploadFile('" + escapeJsString(new GsonBuilder().disableHtmlEscaping().create().toJson(uploadFiles)) + "')";
                            webview.evaluateJavascript(script, result -> {
                                Log.d("HKX", script);
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1000);
        } else {
            uploadFile(nextUploadPath);
        }
    }

    /**
     * Dismisses the dialog whether or not it is showing, always shows the toast, and calls onFail
     * whatever isNewUpdateMethod is.
     */
    private void uploadfail() {
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
        }
        ToastUtil.showToast("上传失败");
        if (uploadCallBack != null) {
            uploadCallBack.onFail();
        }
    }

    /**
     * Percent as an integer: 512 of 2048 bytes gives 51200 / 2048 = 25. The long arithmetic avoids
     * overflow for large files, and max 0 is skipped to avoid dividing by zero.
     */
    private void uploadPrgress(long progress, long max) {
        if (progress >= 0 && max > 0 && isShowProgtessTips == 0) {// 0代表上传进度显示为弹窗,1代表不显示
            mUploadDialog.setProgress(progress * 100 / max);
        }
    }

    /**
     * Removes the first entry equal to path and returns the new head, or "" when none remain: [a,
     * b, c] with path a becomes [b, c] and returns b. If path is not found, the unchanged head is
     * returned. Breaking right after remove keeps the for-each loop from going on over the
     * modified list.
     */
    private String getNextUploadPath(String path) {
        if (loacalPATH == null || loacalPATH.size() == 0) {
            return "";
        }
        for (String item : loacalPATH) {
            if (item.equals(path)) {
                loacalPATH.remove(item);
                break;
            }
        }
        if (loacalPATH.size() > 0) {
            return loacalPATH.get(0);
        } else {
            return "";
        }
    }

    public interface UploadCallBack {
        public void onSuccess(List<UploadFile> list);

        public void onFail();
    }

    /**
     * Gson serialises these public fields by name, so the field names are the JSON keys the page
     * receives.
     */
    public static class UploadFile {
        public String fileName, fileAlias, fileNameNoSuffix, fileExt, filePoster, fileUrl, md5, fid, resourceId, localpath, objKey;
        public int fileType;
        public long fileSize;
    }
}
