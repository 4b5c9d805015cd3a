/*
 * Shows the detail screen for one shared resource from the launch intent. Audio and video are sent
 * elsewhere; anything else is hosted in a fragment chosen by the resource's format, extension and
 * URLs. The static launchActivity overloads pick the target, and onCreate reads the ResourcesBean
 * extra and binds the views. It then calls getExtFragment, which sets extType and returns a video,
 * audio, image, web preview or generic fragment, and onCreate restyles the screen from extType.
 * For generic files the bottom button asks for storage permission, and the grant callback either
 * opens the local copy or starts loadFile, which streams the body into the bean's download path on
 * a shared OkHttp client. downloadEnd, downloadCancel and the back handlers coordinate through
 * isDownloading and the button's label.
 */
package net.cylalix.app.ui;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.jzvd.JZVideoPlayer;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.bean.Mp3Bean;
import net.cylalix.app.db.DownloadInfoDbHelper;
import net.cylalix.app.eyu.R;
import net.cylalix.app.http2.http.HttpException;
import net.cylalix.app.http2.http.HttpHandler;
import net.cylalix.app.http2.http.RequestParams;
import net.cylalix.app.http2.http.ResponseInfo;
import net.cylalix.app.http2.http.callback.RequestCallBack;
import net.cylalix.app.http2.http.client.util.HttpUtils;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.MediaUtils;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.FileUtils;
import net.cylalix.app.utils.MessageDialogUtils;
import net.cylalix.app.utils.SPUtils;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.UriUtils;
import net.cylalix.app.utils.WorkExtraUtil;
import net.cylalix.app.utils.log.Log;
import net.cylalix.app.widget.NiftyDialogBuilder;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResourcesDetailDefaultActivity extends BaseActivity implements
        View.OnClickListener, TbsReaderView.ReaderCallback {
    public static String ACTION_COMMENT_SUCCESS = "COMMENT_SUCCESS";
    /**
     * Request code given to checkPermissions by the bottom button; both permission callbacks act
     * only when this code comes back.
     */
    public final static int PERMISSION_REQUESTCODE_STORAGE = 15000;
    /**
     * Values for extType, assigned by getExtFragment according to the fragment it returns;
     * onCreate and onAttacher read them to style the screen.
     */
    private final static int EXT_IMAGE = 0;
    private final static int EXT_AUDIO = 1;
    private final static int EXT_VIDEO = 2;
    private final static int EXT_OTHER = 3;
    private final static int EXT_PREVIEW = 4;
    /**
     * Shared client for loadFile, built lazily by getLoadFileOkHttp; being static it outlives any
     * one activity, and downloadCancel cancels every call on it.
     */
    private static OkHttpClient mOkHttpClient;

    public ImageButton rightBtn;
    public TextView tvTitle;
    private LinearLayout layout_top;
    Button btn_upload;
    private TextView mUploadSize;
    private ProgressBar mProgressBar;
    private HttpUtils mHttpUtils;
    /**
     * Set true when loadFile queues the request and reset by the success, failure or cancel path;
     * while true, the back key and back button ask for confirmation instead of leaving.
     */
    private boolean isDownloading = false;
    View download_bottom_info_layout;
    View layout_bottom;
    private JyUser jyUser;

    private TbsReaderView mTbsReaderView;
    /**
     * Download path captured by getExtFragment; downloadEnd displays it when the file is not one
     * of the isCustomFile types.
     */
    private String mFilePath;
    RelativeLayout rtContainerDoc;
    /**
     * Starts as EXT_PREVIEW and is overwritten when getExtFragment runs, so it is meaningful only
     * after that call.
     */
    private int extType = EXT_PREVIEW;
    public int edtType;
    private HttpHandler<File> mDownloadHandler;
    /**
     * Bean from the launch intent; getExtFragment may fill in its url, file length and title, and
     * the same instance is handed to the hosted fragment.
     */
    private ResourcesBean resourceInfo;
    private boolean isEditShare = true;
    /**
     * Forwarded to the video and audio fragments, so onCreate sets it before calling
     * getExtFragment.
     */
    boolean showRightButton = false;
    boolean hasGetUrlById = false;
    private String userId;

    /**
     * Routes by type: audio opens the player with a one-item playlist, video goes to
     * WorkExtraUtil.openVideo, and anything else opens this screen for a result with request code
     * 100. Audio is tested first, so a resource passing both tests is treated as audio.
     */
    public static void launchActivity(FragmentActivity activity,
                                      ResourcesBean resourceInfo) {
        if (isAudio(resourceInfo)) {
            launchAudioActivity(activity, resourceInfo);
        } else if (isVideo(resourceInfo)) {
            WorkExtraUtil.openVideo(activity, resourceInfo);
        } else {
            Intent intent = new Intent(activity,
                    ResourcesDetailDefaultActivity.class);
            intent.putExtra("resourceInfo", resourceInfo);
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * Same routing as the FragmentActivity overload but started without a result; no editType
     * extra is set, so onCreate falls back to 0 and leaves the more button unconfigured.
     */
    public static void launchActivity(Context activity,
                                      ResourcesBean resourceInfo) {
        if (isAudio(resourceInfo)) {
            launchAudioActivity(activity, resourceInfo);
        } else if (isVideo(resourceInfo)) {
            WorkExtraUtil.openVideo(activity, resourceInfo);
        } else {
            Intent intent = new Intent(activity,
                    ResourcesDetailDefaultActivity.class);
            intent.putExtra("resourceInfo", resourceInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * Adds editType; any nonzero value makes onCreate install the more icon and click listener and
     * set showRightButton for the fragment.
     */
    public static void launchActivity(Context activity,
                                      ResourcesBean resourceInfo, int editType) {
        if (isAudio(resourceInfo)) {
            launchAudioActivity(activity, resourceInfo);
        } else if (isVideo(resourceInfo)) {
            WorkExtraUtil.openVideo(activity, resourceInfo);
        } else {
            Intent intent = new Intent(activity,
                    ResourcesDetailDefaultActivity.class);
            intent.putExtra("resourceInfo", resourceInfo);
            intent.putExtra("editType", editType);
            activity.startActivity(intent);
        }
    }

    /**
     * Also forwards userId, which getExtFragment passes only to the image fragment.
     */
    public static void launchActivity(Context activity,
                                      ResourcesBean resourceInfo, int editType, String userId) {
        if (isAudio(resourceInfo)) {
            launchAudioActivity(activity, resourceInfo);
        } else if (isVideo(resourceInfo)) {
            WorkExtraUtil.openVideo(activity, resourceInfo);
        } else {
            Intent intent = new Intent(activity,
                    ResourcesDetailDefaultActivity.class);
            intent.putExtra("resourceInfo", resourceInfo);
            intent.putExtra("editType", editType);
            intent.putExtra("userId", userId);
            activity.startActivity(intent);
        }
    }

    /**
     * Wraps the resource in one Mp3Bean whose URL comes from getPlayUrl, so an already downloaded
     * copy plays from disk.
     */
    private static void launchAudioActivity(Context activity,
                                            ResourcesBean resourceInfo) {
        EyuApplication.I.getJyUser();
        Mp3Bean mp3Bean = new Mp3Bean(resourceInfo
                .getTitle(), getPlayUrl(resourceInfo), resourceInfo.getResId(),
                resourceInfo.getResourceType());
        ArrayList<Mp3Bean> list = new ArrayList<>();
        list.add(mp3Bean);
        AudioRecordActivityV6.enterIn(activity, list);
    }

    /**
     * Picks the first usable source: the local download when that file exists, else resId when it
     * starts with "http" after trimming, else downUrl. The resId is returned untrimmed. Example:
     * no local file and a resId of "123" gives downUrl.
     */
    private static String getPlayUrl(ResourcesBean resourceInfo) {
        String url;
        File localPath = new File(resourceInfo.getDownLoadFilePath());
        if (localPath.exists()) {
            url = localPath.getAbsolutePath();
        } else if (!TextUtils.isEmpty(resourceInfo.getResId())
                && resourceInfo.getResId().trim().startsWith("http")) {
            url = resourceInfo.getResId();
        } else {
            url = resourceInfo.getDownUrl();
        }
        return url;
    }

    /***
     * 是否是音频
     */
    public static boolean isAudio(ResourcesBean resourceInfo) {
        // True only when fileExt is non-null and format is exactly FMT03. Unlike getExtFragment, a
        // supported audio extension alone does not count, so such resources reach this activity
        // and get the audio fragment there.
        if (resourceInfo.getFileExt() != null) {
            return "FMT03".equals(resourceInfo.getFormat());
        }
        return false;
    }

    /***
     * 是否是视频
     */
    public static boolean isVideo(ResourcesBean resourceInfo) {
        // Either the FMT04 format or an extension that MediaUtils accepts as video is enough.
        return "FMT04".equals(resourceInfo.getFormat())
                || MediaUtils.isSupportVideo(resourceInfo.getFileExt());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdisk_resources_detail_default_activity_new);

        // Without a bean nothing can be shown, so the screen toasts and closes before any view is
        // bound.
        resourceInfo = (ResourcesBean) getIntent().getSerializableExtra(
                "resourceInfo");
        // Defaults to true when the extra is absent.
        isEditShare = getIntent().getBooleanExtra("isHideExtra", true);
        jyUser = EyuApplication.I.getJyUser();
        if (resourceInfo == null) {
            ToastUtil.showToast("资源信息错误");
            finish();
            return;
        }
        edtType = getIntent().getIntExtra("editType", 0);
        userId = getIntent().getStringExtra("userId");
        // Views must be bound before getExtFragment, which writes to the bottom bar, the upload
        // button and the document container.
        initView();

        // Both branches leave rightBtn hidden; a nonzero editType only swaps its icon, attaches
        // the listener and sets showRightButton for the fragment.
        if (edtType != 0) {
            rightBtn.setImageResource(R.drawable.netdisk_detail_image_more_icon);
            rightBtn.setVisibility(View.GONE);
            rightBtn.setOnClickListener(this);
            showRightButton = true;
            resourceInfo.getResourceType();
        } else {
            rightBtn.setVisibility(View.GONE);
            showRightButton = false;
        }
        // getExtFragment also sets extType and, for generic files, may already trigger the
        // permission request through performClick before this transaction commits.
        Fragment fragment = getExtFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment).commit();
        // Only media screens are restyled: audio gets a transparent background, video also hides
        // the top bar, and images get black. All three hide the title divider and switch to a
        // white title and a light back icon.
        if (extType == EXT_VIDEO || extType == EXT_IMAGE || extType == EXT_AUDIO) {
            if (extType == EXT_AUDIO) {
                findViewById(R.id.layout_parent).setBackgroundColor(Color.TRANSPARENT);
            } else if (extType == EXT_VIDEO) {
                findViewById(R.id.layout_parent).setBackgroundColor(Color.TRANSPARENT);
                findViewById(R.id.layout_top).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layout_parent).setBackgroundColor(
                        Color.BLACK);
            }
            findViewById(R.id.title_line).setVisibility(View.GONE);
            tvTitle.setTextColor(Color.WHITE);
            ((ImageButton) findViewById(R.id.leftBtn))
                    .setImageResource(R.drawable.netdisk_detail_image_back_icon);
        }
    }

    /**
     * Storage permissions requested together from the bottom button.
     */
    final String[] permissions = {permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE};

    /**
     * The button label doubles as state. When it reads "open with another app", the file goes to
     * an external app; otherwise an existing file is shown in-app and a missing one is downloaded.
     * A missing file with that label lands in openExtra, which only asks the user to save it
     * first.
     */
    @Override
    protected void onRequestPermissionsSuccess(boolean auth, int requestCode) {
        if (requestCode == PERMISSION_REQUESTCODE_STORAGE) {
            if (isFileExists()) {
                if ("用其他应用打开".equalsIgnoreCase(btn_upload.getText().toString())) {
                    openExtra(resourceInfo);
                } else {
                    openfile();
                }
            } else {
                if ("用其他应用打开".equalsIgnoreCase(btn_upload.getText().toString())) {
                    openExtra(resourceInfo);
                } else {
                    downLoadFile();
                }
            }
        }
    }

    private void openExtralBrowser() {
        String downUrl = resourceInfo.getDownUrl();
        try {
            if (EmptyUtils.isNotEmpty(downUrl)) {
                if (downUrl.toLowerCase().contains(".apk")) {
                    MessageDialogUtils.showTipsDialog(ResourcesDetailDefaultActivity.this,
                            "安全提示!",
                            "您正在尝试下载文件，如非您主动操作，请点击\"拒绝下载\"！",
                            "拒绝下载！", "前往下载！", () -> {
                                Uri uri = Uri.parse(downUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            });
                } else {
                    Uri uri = Uri.parse(downUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            ToastUtil.showToast("文件路径错误");
        }
    }

    /**
     * Refuses while a download is running, since the file at the download path may still be
     * partial.
     */
    private void openExtra(ResourcesBean resBean) {
        if (isDownloading) {
            ToastUtil.showToast(activity, "资源正在下载中");
        } else {
            if (isFileExists(resBean)) {
                String filePath = resBean.getDownLoadFilePath();
                File file = new File(filePath);
                FileUtil.openFile(activity, file);
            } else {
                ToastUtil.showToast(activity, "文件未下载，请先保存到手机");
            }
        }
    }

    /**
     * Existence check on the given bean's download path; the no-argument form below does the same
     * for resourceInfo.
     */
    private boolean isFileExists(ResourcesBean resBean) {
        String filePath = resBean.getDownLoadFilePath();
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Either branch closes the screen. The authorization message is used only when
     * shouldCheckPermission() holds and both read and write are still denied; otherwise a message
     * naming the app is shown.
     */
    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] ints) {
        if (requestCode == PERMISSION_REQUESTCODE_STORAGE) {
            if (shouldCheckPermission()
                    && ContextCompat.checkSelfPermission(this,
                    permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showLongToast(this, "授权失败，无法正常读取文件");
                finish();
            } else {
                ToastUtil.showLongToast(this, getString(
                        R.string.app_name) + "无法正常读取文件");
                finish();
            }
        }
    }

    /***
     * 隐藏顶部栏
     */
    public void setTopGone() {
        findViewById(R.id.layout_top).setVisibility(View.GONE);
    }

    private void initView() {
        tvTitle = findViewById(R.id.title);
        rtContainerDoc = findViewById(R.id.rt_doc_container);
        tvTitle.setText(resourceInfo.getTitle());
        rightBtn = findViewById(R.id.rightBtn);
        // Back, more, bottom and cancel controls all route to onClick.
        findViewById(R.id.leftBtn).setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        layout_top = findViewById(R.id.layout_top);
        btn_upload = findViewById(R.id.btn_upload);
        mUploadSize = findViewById(R.id.uploadsize);
        mProgressBar = findViewById(R.id.download_progress);
        btn_upload.setOnClickListener(this);
        layout_bottom = findViewById(R.id.layout_bottom);
        download_bottom_info_layout = findViewById(R.id.download_bottom_info_layout);
        findViewById(R.id.download_cacel)
                .setOnClickListener(this);
    }

    /***
     * 初始化FragMent
     */
    private Fragment getExtFragment() {
        // Selection order: video, then audio, then image, each by format code or supported
        // extension and only when fileExt is non-null. After those come a web preview and finally
        // the generic fragment.
        mFilePath = resourceInfo.getDownLoadFilePath();
        if (resourceInfo.getFileExt() != null) {
            // 视频
            if ("FMT04".equals(resourceInfo.getFormat())
                    || MediaUtils.isSupportVideo(resourceInfo.getFileExt())) {
                extType = EXT_VIDEO;
                return ResourcesDetailVideoFragment.newInstance(
                        resourceInfo, showRightButton);
                // 音频
            } else if ("FMT03".equals(resourceInfo.getFormat())
                    || MediaUtils.isSupportAudio(resourceInfo.getFileExt())) {
                extType = EXT_AUDIO;
                return ResourcesDetailAudioFragment.newInstance(
                        resourceInfo, showRightButton);
                // 图片
            } else if ("FMT02".equals(resourceInfo.getFormat())
                    || MediaUtils.isSupportPic(resourceInfo.getFileExt())) {
                extType = EXT_IMAGE;
                return ResourcesDetailImageFragment.newInstance(
                        resourceInfo, userId);
            }
        }
        // 其他
        String previewUrl = resourceInfo.getPrevUrl();
        // Preview is chosen when url is set, or when prevUrl contains ".html"; in that case
        // prevUrl is copied into url so the preview fragment has one address to load. Example: a
        // pdf with an empty url and a prevUrl ending in ".html" gets the preview fragment.
        if (!TextUtils.isEmpty(resourceInfo.getUrl())
                || (EmptyUtils.isNotEmpty(previewUrl) && previewUrl.contains(".html"))) {
            extType = EXT_PREVIEW;
            if (TextUtils.isEmpty(resourceInfo.getUrl())) {
                resourceInfo.setUrl(previewUrl);
            }
            return ResourcesDetailPreviewFragment.newInstance(resourceInfo);
        }
        extType = EXT_OTHER;
        // Generic files show the bottom bar holding the download or open button.
        layout_bottom.setVisibility(View.VISIBLE);
        // The local copy is used only when it exists, shouldCheckPermission() returns true and
        // both storage permissions are already granted; any other case takes the download branch
        // below.
        if (isFileExists()
                && shouldCheckPermission()
                && ContextCompat.checkSelfPermission(this,
                permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            String localpath = resourceInfo.getDownLoadFilePath();
            if (!TextUtils.isEmpty(localpath)) {
                // Missing length and title are filled from the local file, since the hosted
                // fragment reads them from the same bean.
                if (resourceInfo.getFileLength() <= 0
                        && FileUtils.getFileLength(localpath) > 0) {
                    resourceInfo.setFileLength(FileUtils
                            .getFileLength(localpath));
                }
                if (TextUtils.isEmpty(resourceInfo.getTitle())) {
                    resourceInfo.setTitle(FileUtils
                            .getFileName(localpath));
                }
            }
            // isCustomFile types get the in-app label; the rest get the external-app label that
            // onRequestPermissionsSuccess checks.
            if (isCustomFile(resourceInfo.getFileExt())) {
                btn_upload.setText("打开文件");
            } else {
                btn_upload.setText("用其他应用打开");
            }
            rtContainerDoc.setVisibility(View.VISIBLE);
            displayFile(this, new File(mFilePath));
        } else {
            rtContainerDoc.setVisibility(View.GONE);
            btn_upload.setText("开始下载");
            // Simulates a tap so the permission request, and on grant the download, starts as soon
            // as the screen opens.
            btn_upload.performClick();
        }
        return ResourcesDetailOtherFragment.newInstance(resourceInfo);
    }

    public static boolean isCustomFile(String ext) {
        // Case-insensitive match against twelve document and archive extensions; a null ext
        // matches none and gives false.
        if ("doc".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext) ||
                "xls".equalsIgnoreCase(ext) || "xlsx".equalsIgnoreCase(ext) ||
                "pdf".equalsIgnoreCase(ext) || "ppt".equalsIgnoreCase(ext) ||
                "pptx".equalsIgnoreCase(ext) || "txt".equalsIgnoreCase(ext) ||
                "wps".equalsIgnoreCase(ext) || "html".equalsIgnoreCase(ext) ||
                "zip".equalsIgnoreCase(ext) || "rar".equalsIgnoreCase(ext)) {
            return true;
        }
        return false;
    }


    /***
     * 控制上下部分层显示隐藏
     */
    public void onAttacher() {
        // Toggles the top bar between visible and gone.
        if (layout_top.getVisibility() == View.VISIBLE) {
            layout_top.setVisibility(View.GONE);
        } else {
            layout_top.setVisibility(View.VISIBLE);
            if (extType == EXT_PREVIEW || extType == EXT_IMAGE
                    || extType == EXT_VIDEO || isEditShare) {
            } else {
                int screenOrientation = getResources().getConfiguration().orientation;
            }

        }
    }

    /**
     * 只隐藏头部，底部不处理
     */
    public void invisibilityTopAndBottom() {
        layout_top.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader view exists only after initX5, so it is stopped only when present.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel button, and the back button while downloading, both go through the
        // confirmation dialog. The upload button only requests permissions; the real action
        // happens in the permission callbacks.
        int id = v.getId();
        if (id == R.id.leftBtn) {
            if (isDownloading) {
                showDownloadCancelDialog();
            } else {
                finish();
            }
        } else if (id == R.id.rightBtn) {
        } else if (id == R.id.download_cacel) {
            showDownloadCancelDialog();
        } else if (id == R.id.btn_upload) {
            checkPermissions(PERMISSION_REQUESTCODE_STORAGE, permissions);
        }
        // Every click is reported to the analytics tracker, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    void downLoadFile() {
        // Downloads straight into the bean's download path, the same path that isFileExists and
        // openfile check.
        final String fileName = resourceInfo.getDownLoadFilePath();
        mHttpUtils = new HttpUtils(SPUtils.getInstance().getString("ua"));
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        mUploadSize.setText("下载中...");
        // Swaps the button for the progress row until downloadEnd restores it.
        btn_upload.setVisibility(View.GONE);
        download_bottom_info_layout.setVisibility(View.VISIBLE);
        String downUrl = resourceInfo.getDownUrl();
        downUrl = UriUtils.escapeDisallowedChars(downUrl);

        // The params go with the OkHttp request, so cloud storage URLs carry the Referer.
        RequestParams params = new RequestParams();
        if (TencentCloudUploadUtils.isTencentCloudUrl(downUrl)) {
            //兼容防盗链
            params.addHeader("Referer", "https://edu.example");
        }
        // onDownloadStart runs on this thread before the request is queued, so it sets the flag
        // directly. The other callbacks come from OkHttp's worker thread and hop to the UI thread
        // before touching views or state.
        loadFile(downUrl, fileName, params, new OnDownloadListener() {
            @Override
            public void onDownloadStart() {
                isDownloading = true;
            }

            @Override
            public void onDownloadSuccess(String filePath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadEnd();
                        isDownloading = false;
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setProgress(progress);
                        mUploadSize.setText("下载中...(" + progress + "%)");
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The partial file is removed so that isFileExists does not mistake it for
                        // a finished download when downloadEnd runs next.
                        File file = new File(fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        ToastUtil.showToast(ResourcesDetailDefaultActivity.this, "下载失败");
                        isDownloading = false;
                        downloadEnd();
                    }
                });
            }
        });
    }

    /**
     * @param url                  下载连接
     * @param absoluteFilePath     下载文件的本地路径
     * @param requestParams      请求头
     * @param onDownloadListener 下载监听
     */
    public static void loadFile(String url, final String absoluteFilePath, RequestParams requestParams, final OnDownloadListener onDownloadListener) {
        // The parent directory is created first because FileOutputStream does not create missing
        // directories.
        final File file = new File(absoluteFilePath);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // Building the request throws for a malformed URL; the catch below then reports
            // failure without onDownloadStart ever having fired.
            Request request = new Request.Builder()
                    .url(url)
                    .headers(requestParams.getHeaders())
                    .build();
            if (onDownloadListener != null) {
                onDownloadListener.onDownloadStart();
            }
            // enqueue returns at once; the callbacks run on OkHttp's dispatcher threads, not the
            // UI thread.
            getLoadFileOkHttp().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    if (onDownloadListener != null) {
                        onDownloadListener.onDownloadFailed();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only status 200 is streamed; any other code, other 2xx codes included,
                    // closes the response and reports failure.
                    if (HttpURLConnection.HTTP_OK == response.code()) {
                        long total = response.body().contentLength();
                        long current = 0;
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            is = response.body().byteStream();
                            fos = new FileOutputStream(file);
                            // Copies in 1 MiB chunks and reports percent after each read. Example:
                            // for a 4,000,000-byte body, a first read of 1,048,576 bytes gives 26,
                            // and the last read gives 100.
                            byte[] buf = new byte[1024 * 1024];
                            int len;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                current += len;
                                if (onDownloadListener != null) {
                                    onDownloadListener.onDownloading((int) (current * 1.0f / total * 100f));
                                }
                            }
                            fos.flush();
                            // Success is reported after flush but before the finally block closes
                            // the streams.
                            if (onDownloadListener != null) {
                                onDownloadListener.onDownloadSuccess(absoluteFilePath);
                            }
                        } catch (IOException e) {
                            if (onDownloadListener != null) {
                                onDownloadListener.onDownloadFailed();
                            }
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        }
                    } else {
                        response.close();
                        if (onDownloadListener != null) {
                            onDownloadListener.onDownloadFailed();
                        }
                    }
                }
            });
        } catch (Exception e) {
            ToastUtil.showToast("下载异常");
            if (onDownloadListener != null) {
                onDownloadListener.onDownloadFailed();
            }
        }

    }

    public static OkHttpClient getLoadFileOkHttp() {
        // Built once on first use and returned unchanged afterwards. It has a 10 MiB HTTP cache in
        // the image loader's cache directory, connection retry, a 15-second connect timeout and
        // 20-second read and write timeouts.
        if (mOkHttpClient == null) {
            File cacheDir = StorageUtils.getCacheDirectory(EyuApplication.I
                    .getApplicationContext());
            mOkHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .cache(new Cache(cacheDir.getAbsoluteFile(), 10 * 1024 * 1024))
                    .build();
        }
        return mOkHttpClient;
    }

    private void downloadFileWithHttpUtils(String downUrl, final String fileName, RequestParams requestParams) {
        mDownloadHandler = mHttpUtils.download(downUrl, fileName, requestParams,
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        Log.d(
                                "ResourcesDetailDefaultActivity downLoadFile  onSuccess");
                        downloadEnd();
                        isDownloading = false;
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Log.d(
                                "ResourcesDetailDefaultActivity downLoadFile  onFailure");
                        File file = new File(fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        ToastUtil.showToast(
                                ResourcesDetailDefaultActivity.this,
                                "下载失败" + msg);
                        isDownloading = false;
                        downloadEnd();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        if (resourceInfo.getFileLength() == 0) {
                            if (total != 0) {
                                mUploadSize.setText("下载中..." + "("
                                        + WorkExtraUtil.formetFileSize(current)
                                        + "/"
                                        + WorkExtraUtil.formetFileSize(total)
                                        + ")");
                                mProgressBar.setProgress((int) (current
                                        * 100 / total));
                            } else {
                                mUploadSize.setText("下载中");
                            }
                        } else {
                            mProgressBar.setProgress((int) ((100 * current) / resourceInfo
                                    .getFileLength()));
                            mUploadSize.setText("下载中..."
                                    + "("
                                    + WorkExtraUtil.formetFileSize(current)
                                    + "/"
                                    + WorkExtraUtil
                                    .formetFileSize(resourceInfo
                                            .getFileLength()) + ")");

                        }

                    }

                    @Override
                    public void onStart() {
                        Log.d(
                                "ResourcesDetailDefaultActivity downLoadFile  onStart");
                        super.onStart();
                        isDownloading = true;

                    }

                });
    }

    public static String encodeURI(String url) {
        // URLs without spaces pass through untouched. Otherwise Uri.encode escapes everything
        // except letters, digits, the characters it always keeps and the listed punctuation, so a
        // space becomes %20 while slashes, query separators and existing % escapes survive.
        if (url.contains(" ")) {
            url = Uri.encode(url, ":/-![].,%?&=");
        }
        return url;
    }


    private String encodeUrl(String urlParams) {
        String url = urlParams;
        if (url.contains(" ")) {
            String lastChar = url.substring(url.length() - 1);

            if (" ".equals(lastChar)) {
                url = url.substring(0, url.length() - 1);
            } else {
                url = url.replace(" ", "%20");
            }
        }
        if (url.contains("\"")) {
            url = url.replace("\"", "%22");
        }
        if (url.contains("{")) {
            url = url.replace("{", "%7B");
        }
        if (url.contains("}")) {
            url = url.replace("}", "%7D");
        }
        return url;
    }


    // 弹出提示框
    private void showDownloadCancelDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        // The left button only dismisses; the right one confirms and runs downloadCancel.
        dialogBuilder
                .withTitle("是否取消下载")
                .withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText("返回")
                .withButtonRightText("确认")
                .setButtonLeftClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }

                }).setButtonRightClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                downloadCancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
        dialogBuilder.show();
    }

    // 下载完成
    private void downloadEnd() {
        // Restores the button and hides the progress row whether the download finished, failed or
        // was cancelled.
        btn_upload.setVisibility(View.VISIBLE);
        download_bottom_info_layout.setVisibility(View.GONE);
        // Existence of the file at the download path decides the outcome, so after a failure or a
        // cancel, both of which delete it, the button shows the retry label.
        if (isFileExists()) {
            // Custom types are shown through openfile, the others through mFilePath, which holds
            // the same download path captured in getExtFragment.
            if (isCustomFile(resourceInfo.getFileExt())) {
                btn_upload.setText("打开文件");
                openfile();
            } else {
                btn_upload.setText("用其他应用打开");
                if (!TextUtils.isEmpty(mFilePath)) {
                    displayFile(this, new File(mFilePath));
                }
            }

            // The path is recorded only when there is a download URL and both resId and local
            // path are present.
            if (!TextUtils.isEmpty(resourceInfo.getDownUrl())) {
                if (!TextUtils.isEmpty(resourceInfo.getResId()) && !TextUtils
                        .isEmpty(resourceInfo.getLocalPath())) {
                    DownloadInfoDbHelper.insertInfo(resourceInfo.getResId(), resourceInfo.getLocalPath());
                }
            }


        } else {
            btn_upload.setText("下载失败，请重试");
        }
    }

    // 取消下载
    private void downloadCancel() {
        // With a download running, cancelAll stops every call on the shared client and the partial
        // file is deleted. A call still in progress then fails with an IOException that reaches
        // onDownloadFailed, which runs downloadEnd again on the UI thread.
        if (isDownloading) {
            dismissdialog();
            getLoadFileOkHttp().dispatcher().cancelAll();
            mDownloadHandler = null;
            isDownloading = false;
            deleteFile();
        }
        // Runs even with no download active, so a cancel also refreshes the bottom bar.
        downloadEnd();
    }

    private boolean isFileExists() {
        // Reads the path from the bean at call time, so it reflects whatever getExtFragment or the
        // download left there.
        String filePath = resourceInfo.getDownLoadFilePath();
        File file = new File(filePath);
        return file.exists();
    }

    private void deleteFile() {
        String filePath = resourceInfo.getDownLoadFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /***
     * 打开文件
     */
    public void openfile() {
        // In-app display of the downloaded copy, used by the grant callback and by downloadEnd for
        // custom types.
        String path = resourceInfo.getDownLoadFilePath();
        displayFile(this, new File(path));
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back key first; when it consumes the key, nothing else
        // happens.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        if (isDownloading) {
            showDownloadCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
        // Reader callbacks are only logged.
        Log.e("WLY-onCallBackAction", "integer:" + actionType);
        Log.e("WLY-onCallBackAction", "Object:" + args);
    }

    private void initX5() {
        // This activity is the reader's callback; the reader replaces the container's previous
        // children and fills it.
        mTbsReaderView = new TbsReaderView(this, this);
        rtContainerDoc.removeAllViews();
        rtContainerDoc.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void displayFile(Context activity, final File file) {
        // The container starts hidden and is shown again only for document types whose download
        // exists.
        rtContainerDoc.setVisibility(View.GONE);
        //本地存储路径
        String filePath = file.getAbsolutePath();
        //加载文件
        int result = openFileReader(this, filePath);
        // openFileReader returns -1 for any path, so the -1 branch decides how the file is opened.
        if (result == 1) {
            finish();
        } else if (result == -1) {
            String extensionName = FileUtil.getExtensionName(file.getAbsolutePath());
            // For document extensions the check uses resourceInfo's download path, not the file
            // passed in; other types go straight to FileUtil.openFile.
            if (FileUtil.isDoc(extensionName)) {
                if (isFileExists()) {
                    rtContainerDoc.setVisibility(View.VISIBLE);
                    FileUtil.openFile(activity, file);
                } else {
                    rtContainerDoc.setVisibility(View.GONE);
                }
            } else {
                rtContainerDoc.setVisibility(View.GONE);
                FileUtil.openFile(activity, file);
            }
        }
    }

    public static int openFileReader(Activity mActivity, String path) {
        return -1;
    }

    /**
     * Contract used by loadFile: onDownloadStart fires on the calling thread before queuing, while
     * progress, success and failure fire on an OkHttp thread. Listeners that touch views must
     * therefore post to the UI thread.
     */
    public interface OnDownloadListener {
        // 开始下载
        void onDownloadStart();

        // 下载中，0~100
        void onDownloading(int progress);

        // 下载完成后，本地地址
        void onDownloadSuccess(String absoluteFilePath);

        // 下载失败
        void onDownloadFailed();
    }
}
