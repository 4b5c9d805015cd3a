/*
 * Lets the user pick a local audio file, then either uploads it or returns its path and duration
 * to the caller. onCreate reads the launch extras, wires the views and calls loadMusic. loadMusic
 * queries the media store in the background and groups the files into FolderListContent folders;
 * findOther then merges in recorder audios and sorts the list. Tapping a row plays or pauses it
 * through one shared MediaPlayer and stores lastClickPath, which the confirm button uses for the
 * size check and then either uploadMusic or the returned result. Choosing a folder in the popup
 * replaces dataList with that folder's audios.
 */
package net.cylalix.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.barlibrary.ImmersionBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.adapter.LocaleMusicListAdapter;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.eyu.R;
import net.cylalix.app.flowable.FlowableCreator;
import net.cylalix.app.imageselect.Audio;
import net.cylalix.app.imageselect.FolderItem;
import net.cylalix.app.imageselect.FolderListContent;
import net.cylalix.app.imageselect.OnFolderRecyclerViewInteractionListener;
import net.cylalix.app.manager.UploadFileManager;
import net.cylalix.app.upload.MediaUtils;
import net.cylalix.app.http2.http.HttpException;
import net.cylalix.app.http2.http.callback.RequestCallBack;
import net.cylalix.app.http2.http.ResponseInfo;
import net.cylalix.app.utils.AnimUtils;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.EventBusWrapper;
import net.cylalix.app.utils.FileUtil;
import net.cylalix.app.utils.FileUtils;
import net.cylalix.app.utils.StringUtils;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.WorkExtraUtil;
import net.cylalix.app.widget.FolderPopupWindow;
import net.cylalix.app.widget.NiftyDialogBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, list-item and folder-popup listener, so all three interaction paths share
 * the fields below.
 */
public class UploadAudioFrequencyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnFolderRecyclerViewInteractionListener {

    /**
     * Backs the adapter and is replaced as a whole by loadMusic, findOther and OnFolderChange;
     * setFolderItemValue and onPause change flags through the folder lists, relying on these being
     * the same Audio objects shown here.
     */
    private final List<Audio> dataList = new ArrayList<>();
    private TextView cancel;
    private TextView done;
    private ListView musicList;
    private LocaleMusicListAdapter adapter;
    private ViewStub noData;

    /**
     * Created on the first row tap, reused for every track, and released in onDestroy.
     */
    private MediaPlayer player;
    /**
     * Path of the row last tapped; empty until the first tap. Confirm, onPause and the folder
     * lookups all key on it.
     */
    private String lastClickPath;

    private final UploadFileManager mUploadManager = new UploadFileManager();
    private boolean mLoading = false;
    /**
     * Intent action; it decides which id extra onCreate reads and whether onSuccess posts the
     * type-2 upload bundle.
     */
    private String mAction;
    /**
     * Local path captured when the upload starts, sent back as "path" in the type-2 success
     * bundle.
     */
    private String fileName;

    private String mPid;
    private String mHwId;
    /**
     * Collects the JSON entries built by addHomeworkFileList and addGuidanceFileList.
     */
    private final List<JSONObject> mFileList = new ArrayList<JSONObject>();
    /**
     * Path of the folder whose audios are listed; OnFolderChange compares against it so
     * reselecting the same folder does not rebuild the list. It starts null, so the first
     * selection always loads, including the "all" folder whose path is "".
     */
    private String currentFolderPath;
    private TextView pName;
    private ImageView pArrow;
    private LinearLayout showPop;
    private FolderPopupWindow mFolderPopupWindow;
    /**
     * Dimming overlay shown by onPopWindowShow and hidden by the popup's dismiss listener.
     */
    @BindView(R.id.shadow)
    View shadow;

    private JyUser mJyUser;

    /**
     * Dialog and its views are built in uploadMusic; onLoading and onEventMainThread write into
     * bar and progress, so they rely on an upload having been started.
     */
    public Dialog mdialog;
    public TextView progress;
    public ProgressBar bar;
    /**
     * True makes confirm upload the file; false returns the selection to the caller. Missing extra
     * means true.
     */
    private boolean isUpload = true;//是否需要上传
    /**
     * Read from the "duration" extra; -1 when the caller passed none.
     */
    private int maxRecordTime = -1; //录制的允许的最大时长
    /**
     * Limit in bytes from the "maxSize" extra; only values above zero are enforced on confirm.
     */
    private long maxSize = -1;  //录制的最大大小
    /**
     * Starts for result without a size limit, so maxSize stays -1 and confirm skips the size
     * check.
     */
    public static void launch(Activity context, int requestCode, boolean isUpload, int maxRecordTime) {
        Intent intent = new Intent(context, UploadAudioFrequencyActivity.class);
        intent.putExtra("isUpload", isUpload);
        intent.putExtra("duration", maxRecordTime);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as above plus "maxSize", which turns on the size check at confirm.
     */
    public static void launch(Activity context, int requestCode, boolean isUpload, int maxRecordTime, long maxSize) {
        Intent intent = new Intent(context, UploadAudioFrequencyActivity.class);
        intent.putExtra("isUpload", isUpload);
        intent.putExtra("duration", maxRecordTime);
        intent.putExtra("maxSize", maxSize);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as the first launch, with requestCode and isUpload in a different argument
     * order.
     */
    public static void launchSelfForResult(Activity context, boolean isUpload,
                                           int requestCode, int maxRecordTime) {
        Intent intent = new Intent(context, UploadAudioFrequencyActivity.class);
        intent.putExtra("isUpload", isUpload);
        intent.putExtra("duration", maxRecordTime);
        context.startActivityForResult(intent, requestCode);
    }

    public static void launchForResult(Activity context, boolean isUpload,
                                       int requestCode, int maxRecordTime, long maxSize) {
        Intent intent = new Intent(context, UploadAudioFrequencyActivity.class);
        intent.putExtra("isUpload", isUpload);
        intent.putExtra("duration", maxRecordTime);
        intent.putExtra("maxSize", maxSize);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Setup order matters: the folder list is cleared before loadMusic runs, and the adapter is
     * bound to dataList before the background results fill it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_music);
        ButterKnife.bind(this);
        EventBusWrapper.register(this);
        // FolderListContent is used through static members; clearing it lets loadMusic see zero
        // folders and add the "all" folder first at index 0.
        FolderListContent.clear();
        if(getIntent() != null) {
            mAction = getIntent().getAction();
            isUpload = getIntent().getBooleanExtra("isUpload", true);
            maxRecordTime = getIntent().getIntExtra("duration", -1);
            maxSize = getIntent().getLongExtra("maxSize", -1);
            // Only these two actions carry an id extra: Pid for the guidance action, HwId for the
            // homework action.
            if("STUDENT_COMMIT_GUIDANCE_AGAIN".equals(mAction)){
                mPid = getIntent().getStringExtra("Pid");
            }else if("STUDENT_COMMIT_HOMEWORK_AGAIN".equals(mAction)){
                mHwId = getIntent().getStringExtra("HwId");
            }
        }
        mJyUser = EyuApplication.I.getJyUser();
        cancel = findViewById(R.id.cancel);
        done = findViewById(R.id.confirm);
        musicList = findViewById(R.id.music_list);
        noData = findViewById(R.id.no_data);
        pName = findViewById(R.id.p_name);
        pArrow = findViewById(R.id.p_arrow);
        showPop = findViewById(R.id.show_photo_folder);
        cancel.setOnClickListener(this);
        done.setOnClickListener(this);
        showPop.setOnClickListener(this);
        musicList.setOnItemClickListener(this);
        adapter = new LocaleMusicListAdapter();
        adapter.initAdapter(this, R.layout.adapter_locale_music_item, dataList);
        musicList.setAdapter(adapter);
        // Sends a media-scanner broadcast without a file URI before loadMusic queries the media
        // store.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        loadMusic();
    }

    public static void launchSelf(Context context) {
        Intent intent = new Intent(context, UploadAudioFrequencyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.confirm:
                // The size check runs before both branches. With maxSize 10485760 and a 12 MB
                // selection, a toast shows the formatted limit and nothing is uploaded or
                // returned. Tracking is recorded here because the return skips the call at the end
                // of onClick.
                if(maxSize > 0 && EmptyUtils.isNotEmpty(lastClickPath)
                       && new File(lastClickPath).length() > maxSize){
                    ToastUtil.showToast(this, getString(R.string.audio_beyond_limit_just_size, WorkExtraUtil.formatFileSizeNoPoint(maxSize)));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (isUpload) {
                    uploadMusic();
                } else {
                    // getAudioByPath shows a toast and returns null when nothing is selected, so
                    // the activity stays open.
                    Audio audio = getAudioByPath();
                    if (audio != null) {
                        Intent intent = new Intent();
                        // The caller receives the local path under "musicUrls" and the Audio's
                        // time under "duration".
                        intent.putExtra("musicUrls", audio.getPath());
                        intent.putExtra("duration",audio.getTime());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            case R.id.show_photo_folder:
                // Screen position of R.id.linear. The popup's y is that view's top plus its height
                // minus the popup's height, so the popup's bottom edge lines up with the bottom of
                // the view.
                int[] location = new int[2];
                View view = findViewById(R.id.linear);
                view.getLocationOnScreen(location);

                // Built once; the dismiss listener hides the shadow, turns the arrow back and
                // restores the status bar at alpha 0, undoing onPopWindowShow.
                if (mFolderPopupWindow == null) {
                    mFolderPopupWindow = new FolderPopupWindow();
                    mFolderPopupWindow.setOnDismissListener(() -> {
                        shadow.setVisibility(View.GONE);
                        pArrow.setRotation(0);
                        AnimUtils.rotateArrow(pArrow, false);

                        ImmersionBar.with(this)
                                .statusBarColor(R.color.app_main_color, 0)
                                .fitsSystemWindows(true)
                                .init();
                    });
                    mFolderPopupWindow.initPopupWindow(this, false);
                }

                // The same header toggles the popup open and closed.
                if (mFolderPopupWindow.isShowing()) {
                    mFolderPopupWindow.dismiss();
                } else {
                    mFolderPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1] + view.getHeight() - mFolderPopupWindow.getHeight());
                }
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Finds the folder named by the parent directory of lastClickPath, then scans its audios for
     * the same path; returns null if no entry matches.
     */
    private Audio getAudioByPath() {
        if (EmptyUtils.isEmpty(lastClickPath)) {
            ToastUtil.showToast("请选择音频文件");
            return null;
        }
        FolderItem item = FolderListContent.getItem(new File(lastClickPath).getParentFile().getAbsolutePath());
        for (Audio a : item.audios) {
            if (lastClickPath.equals(a.getPath())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Clears the checked and playing flags of the previously selected audio, found through its
     * folder, before another row becomes current; stops at the first path match.
     */
    private void setFolderItemValue(){
        FolderItem item = FolderListContent.getItem(new File(lastClickPath).getParentFile().getAbsolutePath());
        for (Audio a : item.audios) {
            if (lastClickPath.equals(a.getPath())) {
                a.setChecked(false);
                a.setPlaying(false);
                a.setPlaying(false);
                break;
            }
        }
    }

    //上传到百度云
    private void uploadMusic() {
        if (EmptyUtils.isEmpty(lastClickPath)) {
            return;
        }
        done.setClickable(false);
        mdialog = new Dialog(this, R.style.dialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_upload_file, null);
        bar = v.findViewById(R.id.progress_bar);
        progress = v.findViewById(R.id.progress_tv);
        TextView title = v.findViewById(R.id.title);
        title.setText("正在上传,请稍候...");
        progress.setText("0%");
        bar.setProgress(0);
        mdialog.setContentView(v);
        mdialog.show();
        mdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showInterruptDialog();
            }
        });

        // The upload is tied to the current user's person id, and UploadCallback receives progress
        // and the result.
        File file = new File(lastClickPath);
        fileName = lastClickPath;
        //上传到百度云
        mUploadManager.setAliYun(false);
        mUploadManager.uploadBaiduCloud(file, mJyUser.getPersonid(), new UploadCallback());
    }

    /**
     * The left button cancels the multipart upload; the right button shows the progress dialog
     * again, since cancelling had closed it.
     */
    private void showInterruptDialog() {
        NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);

        dialogBuilder.withTitle("音频正在上传，确定放弃吗？")
                .withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText("放弃上传")
                .withButtonRightText("继续上传")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        mUploadManager.cancelBaiduCloudMultipartUpload();
                        Toast.makeText(UploadAudioFrequencyActivity.this, "已取消上传", Toast.LENGTH_SHORT)
                                .show();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                })
                .setButtonRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        mdialog.show();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                })
                .show();
    }

    /**
     * Upload callbacks; each of them re-enables confirm first so the button comes back even when
     * the activity is finishing and the method returns early.
     */
    class UploadCallback extends RequestCallBack<String> {
        public UploadCallback() {
            super();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            done.setClickable(true);
            if (isFinishing()) {
                return;
            }

            //返回的信息为null时直接关闭
            if (responseInfo == null) {
                finish();
                return;
            }

            Log.e("lumo", "onSuccess, responseInfo=" + responseInfo);
            if (responseInfo != null) {
                Log.e("lumo", "onSuccess, responseInfo.result=" + responseInfo.result);
            }

            mLoading = false;

            // For these three actions a type-2 bundle with the raw server result and the local
            // path is posted. sendDefaultSuccessMsg then posts a separate type-3 bundle when the
            // result is non-empty, so these actions can produce two bundles.
            if (!EmptyUtils.isEmpty(mAction)) {
                if ("ACIONT_DEFAULT".equals(mAction) || "ACTION_UPLOAD_AMS".equals(mAction) || mAction.equals("ACTION_UPLOAD_UNIVERSAL")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("upload_status", "success");
                        bundle.putString("extra_info", responseInfo.result);
                        bundle.putString("path", fileName);
                        bundle.putInt("extra_type", 2);
                        EventBus.getDefault().post(bundle);
                }
            }

            ToastUtil.showToast(UploadAudioFrequencyActivity.this, "音频文件上传成功");
            mdialog.dismiss();
            if (!EmptyUtils.isEmpty(responseInfo.result)) {
                sendDefaultSuccessMsg(responseInfo.result);
            }
            // The result intent carries no data; details reach other screens only through the
            // EventBus bundles.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            done.setClickable(true);
            if (isFinishing()) {
                return;
            }

            Log.e("lumo", "onFailure, error=" + msg);

            ToastUtil.showToast(UploadAudioFrequencyActivity.this, "上传失败，请稍后再试");
            mLoading = false;
            mdialog.dismiss();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            if (System.currentTimeMillis() - lastTime > 300) {
                int percent = (int) (((double) current / (double) total) * 100);
                // Progress arrives on the upload thread; the views are updated on the UI thread.
                runOnUiThread(() -> {
                    bar.setProgress(percent);
                    progress.setText(percent + "%");
                });
                lastTime = System.currentTimeMillis();
            }

        }
    }

    /**
     * Time of the last progress update; it starts at 0, so the first onLoading call always updates
     * the bar.
     */
    long lastTime = 0;

    /**
     * An empty result is ignored; a result that is not valid JSON is printed and skipped, so
     * nothing is added.
     */
    private void addHomeworkFileList(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJason = new JSONObject(result);
                JSONObject fileJson = newHomeworkResObject(resultJason);
                mFileList.add(fileJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same as addHomeworkFileList, but builds the guidance shape with the given ids.
     */
    private void addGuidanceFileList(String result, String personId, String userId) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJason = new JSONObject(result);
                JSONObject fileJson = newGuidanceResObject(resultJason, personId, userId);
                mFileList.add(fileJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the server fields to homework keys, with fileType fixed at "2"; optString turns missing
     * keys into "".
     */
    private JSONObject newHomeworkResObject(JSONObject object) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("resourceOldName", object.optString("resourceName"));
            resultJson.put("resourceExt", object.optString("resourceExt"));
            resultJson.put("resourceSize", object.optString("resourceSize"));
            resultJson.put("fileType", "2");
            resultJson.put("fid", object.optString("resourceUrl"));
            resultJson.put("md5", object.optString("md5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJson;
    }


    /**
     * The personId argument is stored as "userId" and the userId argument as "userName"; the
     * platform code comes from the current app user.
     */
    private JSONObject newGuidanceResObject(JSONObject object, String personId, String userId) {
        JSONObject objectItem = new JSONObject();
        try {
            objectItem.put("resourceId", object.optString("resourceId"));
            objectItem.put("resourceName", object.optString("resourceName"));
            objectItem.put("userId", personId);
            objectItem.put("userName", userId);
            objectItem.put("platformCode", EyuApplication.I.getJyUser().getPlatformCode());
            objectItem.put("ext", object.optString("resourceExt"));
            objectItem.put("length", object.optString("resourceSize"));
            objectItem.put("fid", object.optString("resourceUrl"));
            objectItem.put("md5", object.optString("md5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objectItem;
    }

    /**
     * Delegates to the base activity's dismissdialog.
     */
    private void dismissMyDialog() {
        dismissdialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (player == null) {
            player = new MediaPlayer();
        }
        final Audio audio = dataList.get(position);
        if (audio.getPath().equals(lastClickPath)) {
            //重复点击
            if (audio.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            audio.setPlaying(!audio.isPlaying());
            audio.setPreparing(false);
            audio.setChecked(true);
            dataList.set(position,audio);
        } else {
            if (!EmptyUtils.isEmpty(lastClickPath)){
                //点击了别的条目
                setFolderItemValue();
            }
            initCurrentPath(audio);
        }
        lastClickPath = audio.getPath();
        player.setOnPreparedListener(mp -> {
            int index = dataList.indexOf(audio);
            if (index  > -1) {
                audio.setPreparing(false);
                audio.setPlaying(true);
                dataList.set(index, audio);
                adapter.notifyDataSetChanged();
            }
        });
        player.setOnCompletionListener(mp -> {
            int index = dataList.indexOf(audio);
            if (index  > -1) {
                audio.setPreparing(false);
                audio.setPlaying(false);
                dataList.set(index, audio);
                adapter.notifyDataSetChanged();
            }
        });
        // Returning false makes MediaPlayer also call the completion listener after an error.
        player.setOnErrorListener((mp, what, extra) -> {
            int index = dataList.indexOf(audio);
            if (index  > -1) {
                audio.setPreparing(false);
                audio.setPlaying(false);
                dataList.set(index, audio);
                adapter.notifyDataSetChanged();
            }
            return false;
        });
        adapter.notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * reset() is needed before setDataSource on a player that already held another file. prepare()
     * is synchronous and runs on the UI thread. An IOException is only printed, and the row is
     * still marked checked and preparing.
     */
    private void initCurrentPath(Audio audio){
        try {
            player.reset();
            player.setDataSource(audio.getPath());
            player.setLooping(false);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int index = dataList.indexOf(audio);
        if (index  > -1) {
            audio.setChecked(true);
            audio.setPreparing(true);
            audio.setPlaying(false);
            dataList.set(index,audio);
        }
    }

    /**
     * The media-store query runs in the background, newest first. Rows with an empty path or a
     * missing file are skipped. temps is keyed by path, so duplicate rows collapse and the last
     * one wins. Each supported file goes into the "all" folder and into the folder of its parent
     * directory, which is created the first time it is seen.
     */
    private void loadMusic() {
        FlowableCreator.create(this, this, new FlowableCreator.OnWork<List<Audio>>() {
            @Override
            public List<Audio> doInBackground() {
                final String orderBy = MediaStore.Audio.Media.DATE_ADDED + " DESC";
                List<Audio> list = new ArrayList<>();
                Cursor cursor = null;
                FolderItem allMusicFolderItem = null;
                Map<String, Audio> temps = new HashMap<>();  //按路径去重
                try {
                    cursor = getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            , null
                            , null
                            , null
                            , orderBy);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            int album_id = cursor.getInt(cursor.getColumnIndex("album_id"));
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            if(EmptyUtils.isEmpty(path) || !FileUtils.isFileExists(path)){
                                continue;
                            }
                            Audio audio = new Audio();
                            audio.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                            if (MediaUtils.isSupportAudio(audio.getName()) || MediaUtils.isSupportAudio(path)) {
                                String ext = FileUtils.getFileExtension(path);
                                if(!TextUtils.isEmpty(ext)) {
                                    // For example, a title "Lecture" at ".../Lecture.mp3" becomes
                                    // "Lecture.mp3".
                                    audio.setName(audio.getName() + "." + ext);  //加拓展名，确保音频类型
                                }
                                audio.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                                audio.setTime(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                                audio.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                                audio.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                                audio.setCreateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
                                temps.put(audio.getPath(), audio);


                                // Relies on the clear in onCreate: the first supported row creates
                                // the "all" folder at index 0, using that row's album id.
                                if(FolderListContent.FOLDERS.size() == 0) {
                                    //添加"全部音乐"文件夹(没有路径所以单独添加)
                                    FolderListContent.selectedFolderIndex = 0;
                                    allMusicFolderItem = new FolderItem("全部音乐", "", "" + album_id, true);
                                    FolderListContent.addItem(allMusicFolderItem);
                                }
                                if(allMusicFolderItem != null) {
                                    allMusicFolderItem.addAudioItem(audio);
                                }
                                String absolutePath = new File(path).getParentFile().getAbsolutePath();
                                FolderItem item = FolderListContent.getItem(absolutePath);
                                if (item == null) {
                                    item = new FolderItem(StringUtils.getLastPathSegment(absolutePath), absolutePath, "" + album_id, true);
                                    FolderListContent.addItem(item);
                                }
                                item.addAudioItem(audio);
                            }
                        }

                        // HashMap order is not date order; findOther sorts the combined list
                        // afterwards.
                        list.addAll(temps.values());

                    }
                    // Runs even when the cursor was empty, so recorder audios can still appear;
                    // any exception is printed and the list gathered so far is returned.
                    findOther(temps, allMusicFolderItem);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return list;
            }

            @Override
            public void onResult(List<Audio> audios) {
                if(EmptyUtils.isEmpty(audios)) {
                    whenNoData();
                } else {
                    dataList.clear();
                    dataList.addAll(audios);
                    adapter.notifyDataSetChanged();
                    musicList.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A second background job adds recorder audios into the same map and "all" folder, sorts by
     * creation time, and replaces dataList, so its result is the final list.
     */
    private void findOther(Map<String, Audio>  map, FolderItem allMusicFolderItem) {

        FlowableCreator.create(this, new FlowableCreator.OnWork<List<Audio>>() {

            @Override
            public List<Audio> doInBackground() {
                List<Audio> list = new ArrayList<>();
                FileUtil.addRecorderAudios(getActivity(), map, allMusicFolderItem);
                list.addAll(map.values());
                //按创建时间排序
                FileUtil.sortByCreatTime(list);
                return list;
            }

            @Override
            public void onResult(List<Audio> audios) {
                if(EmptyUtils.isEmpty(audios)) {
                    whenNoData();
                } else {
                    dataList.clear();
                    dataList.addAll(audios);
                    adapter.notifyDataSetChanged();
                    musicList.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 没有数据的时候
     */
    private void whenNoData(){
        if(noData.getParent() != null) {
            View no_data = noData.inflate();
            ImageView image = no_data.findViewById(R.id.image);
            TextView tip = no_data.findViewById(R.id.tip);
            image.setBackgroundResource(R.drawable.icon_empty_music);
            tip.setText("本地没有音频文件");
        }
        noData.setVisibility(View.VISIBLE);
        musicList.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()){
            player.pause();
            FolderItem item = FolderListContent.getItem(new File(lastClickPath).getParentFile().getAbsolutePath());
            for (Audio a: item.audios) {
                if (lastClickPath.equals(a.getPath())){
                    a.setPlaying(false);
                    a.setPlaying(false);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusWrapper.unRegister(this);
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onFolderItemInteraction(FolderItem item) {
        OnFolderChange();
    }

    @Override
    public void onPopWindowShow() {
        shadow.postDelayed(() -> {
            shadow.setVisibility(View.VISIBLE);
            pArrow.setRotation(180);
            AnimUtils.rotateArrow(pArrow, true);

            ImmersionBar.with(this)
                    .statusBarColor(R.color.app_main_color, 0.5f)
                    .fitsSystemWindows(true)
                    .init();
        }, 300L);
    }

    /**
     * Closes the popup, and rebuilds the list and title only when the selected folder's path
     * differs from currentFolderPath.
     */
    public void OnFolderChange(){
        mFolderPopupWindow.dismiss();
        FolderItem selectedFolder = FolderListContent.getSelectedFolder();
        if (!TextUtils.equals(selectedFolder.path, currentFolderPath)) {
            currentFolderPath = selectedFolder.path;
            pName.setText(selectedFolder.name);
            dataList.clear();
            dataList.addAll(selectedFolder.audios);
            adapter.notifyDataSetChanged();
        } else {
            Log.d("t", "OnFolderChange: Same folder selected, skip loading.");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        if (!EmptyUtils.isEmpty(msg)) {
            if (msg.startsWith("uploadAudio_")) {
                int percent = Integer.parseInt(msg.replace("uploadAudio_", ""));
                bar.setProgress(percent);
                progress.setText(percent + "%");
            }
        }

    }
    /**
     * Posts a type-3 success bundle with the raw result and, unlike the type-2 bundle, no local
     * path.
     */
    private void sendDefaultSuccessMsg(String resopnseInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("upload_status", "success");
        bundle.putString("extra_info", resopnseInfo);
        bundle.putInt("extra_type", 3);
        EventBus.getDefault().post(bundle);
    }


}
