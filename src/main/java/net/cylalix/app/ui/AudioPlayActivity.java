/*
 * Plays one audio file named by the launching intent: a local path, or in preview mode a URL that
 * is first downloaded into the audio cache under the MD5 of the URL. onCreate reads the extras and
 * asks for storage permission; on success, preview mode goes through downLoadMp3 and every other
 * mode goes straight to initMediaPlayer, whose async prepare sets Duration and the countdown
 * timer. The play button cycles first play, pause and resume through isFirstPlay and isPlay, and
 * the countdown's completion goes through the handler to reset the screen. The static
 * downloadingMP3Urls and waitingScreens are shared by every instance, so a URL already downloading
 * by one screen is not requested again by another, which waits and retries when that download
 * ends.
 */
package net.cylalix.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.whty.apigateway.security.login.MD5Util;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.cylalix.app.audio.Anticlockwise;
import net.cylalix.app.eyu.R;
import net.cylalix.app.http2.http.HttpException;
import net.cylalix.app.http2.http.ResponseInfo;
import net.cylalix.app.http2.http.callback.RequestCallBack;
import net.cylalix.app.http2.http.client.util.HttpUtils;
import net.cylalix.app.utils.FileUtil;
import net.cylalix.app.utils.NetWorkUtil;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.log.Log;
import net.cylalix.app.widget.NiftyDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音播放
 */
public class AudioPlayActivity extends BaseActivity {

    private ImageButton leftBtn;
    private Button recordBtn, uploadBtn, rerecordingBtn;
    private TextView titleTextView;

    private String fileName;
    private String title;
    private String mHwId;
    private String mUserId;
    private String mUserName;
    private String mPid;
    /**
     * Intent action that selects preview mode: the path is downloaded before playing, and the
     * upload and re-record buttons stay hidden.
     */
    private final String ACTION_PREVIEW = "action_preview";
    private MediaPlayer mediaPlayer;
    private Anticlockwise mTimer;
    private boolean isPlay = false;
    private boolean isPreview = false;
    /**
     * Stays true until the first tap on the play button; that tap starts from the beginning, and
     * later taps only toggle pause and resume.
     */
    private boolean isFirstPlay = true;
    private boolean fromLocal = false;
    private boolean localChoose = false;
    private final boolean mLoading = false;
    /**
     * Length in whole seconds, set when the player is prepared; initTimer uses it for preview and
     * local files.
     */
    private int Duration = 0;
    /**
     * Playback position in milliseconds, saved by pauseAudio and sought to by goOnAudio; set back
     * to 0 when playback ends.
     */
    private int currentPosition = 0;
    /**
     * Length supplied by the caller in the "MP3Duration" extra, 0 when absent; initTimer uses it
     * for the remaining cases.
     */
    private int MP3Duration = 0;
    private String mAction = "";
    private final List<JSONObject> mFileList = new ArrayList<>();
    private HttpUtils mHttpUtils;
    public long maxLenght = 0;
    /**
     * Requested by initData with request code 1; the answer arrives in onRequestPermissionsSuccess
     * or onRequestPermissionsFailed.
     */
    final String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * URLs that currently have a download running from any instance; an entry is added just before
     * the request and removed on success or failure.
     */
    private final static HashSet<String> downloadingMP3Urls = new HashSet<String>();
    /**
     * Screens waiting for another screen's download of their URL; they look again when it ends.
     */
    private final static List<AudioPlayActivity> waitingScreens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_play_activity);
        // initData must run before initUI, because initUI hides buttons based on the isPreview and
        // fromLocal flags that initData sets.
        initParams();
        initData();
        initUI();
    }

    private void initParams() {
    }

    private void initData() {
        final Intent intent = getIntent();
        if (intent != null) {

            mUserId = intent.getStringExtra("UserId");

            fileName = intent.getStringExtra("filePath");
            title = intent.getStringExtra("title");


            MP3Duration = intent.getIntExtra("MP3Duration", 0);
            fromLocal = intent.getBooleanExtra("fromLocal", false);
            localChoose = intent.getBooleanExtra("localChoose", false);
            mAction = intent.getAction();
            maxLenght = intent.getLongExtra("maxLength", 0);
            // *预览作业
            if (!TextUtils.isEmpty(mAction) && mAction.equals(ACTION_PREVIEW)) {
                isPreview = true;
            }

        }

        // Without a path, nothing can be played, so the screen closes; the return also skips the
        // permission request, so no player or download is started.
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.showToast(AudioPlayActivity.this, "文件路径错误");
            finish();
            return;
        }
        // Loading continues in the permission callbacks, not here.
        checkPermissions(1, permissions);
    }

    void initUI() {
        leftBtn = findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTimer = findViewById(R.id.id_timer);
        // When the countdown reaches zero, playback is treated as finished: the handler stops and
        // reinitialises the timer and resets the buttons.
        mTimer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                handler.sendEmptyMessage(0);
            }
        });


        recordBtn = findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap starts playback and switches to the pause icon; after that, isPlay
                // chooses between pause and resume.
                if (isFirstPlay) {
                    playAudio();
                    recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
                    isFirstPlay = false;
                } else if (isPlay) {
                    pauseAudio();
                } else {
                    goOnAudio();
                }
            }
        });
        uploadBtn = findViewById(R.id.uploadBtn);
        rerecordingBtn = findViewById(R.id.rerecordingBtn);
        // Preview and local files cannot be uploaded or recorded again, so both buttons are
        // removed from the layout.
        if (isPreview || fromLocal) {
            uploadBtn.setVisibility(View.GONE);
            rerecordingBtn.setVisibility(View.GONE);
        }
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    // Playback is stopped before uploading, and isPlay is cleared so the play
                    // button's next tap goes to goOnAudio.
                    mediaPlayer.stop();
                }
                isPlay = false;

                if (NetWorkUtil.isAvailable(AudioPlayActivity.this)) {
                    upLoadAudio();
                } else {
                    Toast.makeText(AudioPlayActivity.this,
                            R.string.network_offline, Toast.LENGTH_LONG)
                            .show();
                }

            }

        });

        rerecordingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-recording stops playback and closes this screen, returning to the previous
                // one.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                finish();
            }
        });
        titleTextView = findViewById(R.id.audio_title);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
    }


    private void upLoadAudio() {
    }

    /**
     * Parses the result, maps it with newHomeworkResObject and appends it to mFileList; an empty
     * or unparsable result adds nothing.
     */
    private void addHomeworkFileList(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                final JSONObject object = new JSONObject(result);
                mFileList.add(newHomeworkResObject(object));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies resourceName to resourceOldName and resourceUrl to fid, keeps resourceExt,
     * resourceSize and md5, and fixes fileType at "2"; optString gives "" for any missing key.
     */
    private JSONObject newHomeworkResObject(final JSONObject extraObject) {
        final JSONObject object = new JSONObject();
        try {
            object.put("resourceOldName", extraObject.optString("resourceName"));
            object.put("resourceExt", extraObject.optString("resourceExt"));
            object.put("resourceSize", extraObject.optString("resourceSize"));
            object.put("fileType", "2");
            object.put("fid", extraObject.optString("resourceUrl"));
            object.put("md5", extraObject.optString("md5"));
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns "" for empty input, unparsable JSON, or a missing resourceId key, since getString
     * throws JSONException in that last case.
     */
    private String getResourceId(final String data) {
        try {
            if(TextUtils.isEmpty(data)) {
                return "";
            }
            final JSONObject jsonObject = new JSONObject(data);
            return jsonObject.getString("resourceId");
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Equality and hash use only url, so two entries with the same url but different times count
     * as one in a hash set.
     */
    private class Mp3Url {
        String url;
        long time;

        public Mp3Url(String url, long time) {
            super();
            this.url = url;
            this.time = time;
        }

        @Override
        public int hashCode() {
            return this.url.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Mp3Url)) {
                return false;
            }

            if (o == this) {
                return true;
            }
            return url.equals(((Mp3Url) o).url);
        }

    }

    /**
     * Cache file is the audio cache directory plus MD5(fileName) plus ".mp3", so the same URL
     * always maps to the same file and a later visit plays it without the network.
     */
    void downLoadMp3() {
        Log.d("AudioPlayActivity downLoadMp3:" + fileName);
        mHttpUtils = new HttpUtils();

        final String filePath = FileUtil.getAudioCacheFilePath()
                + File.separator + MD5Util.getMD5(fileName)
                + ".mp3";
        if (new File(filePath).exists()) {
            initMediaPlayer(filePath);
            return;
        }
        // The loading dialog is shown before the in-progress check, so a second screen opened for
        // a URL that is already downloading keeps its dialog up and, without starting its own
        // request, waits until that download ends.
        showDialog("加载中…");
        if(isMp3Downloading(fileName)) {
            Log.d("AudioPlayActivity downLoadMp3  MP3URLSET.contains:" + filePath);
            waitingScreens.add(this);
            return;
        }
        // Marked before the request starts, so a screen opened while this one is downloading finds
        // the URL and waits instead of downloading it again.
        downloadingMP3Urls.add(fileName);
        mHttpUtils.download(fileName, filePath,
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        Log.d("AudioPlayActivity downLoadMp3  onSuccess");
                        // Cleared before the waiting screens are resumed: after a success, their
                        // retry finds the cached file; after a failure, the first one starts a
                        // fresh download.
                        removeDownloadingUrl(fileName);
                        dismissdialog();
                        final File file = responseInfo.result;
                        // The player is built only when the library reports a result file.
                        if (file != null) {
                            initMediaPlayer(filePath);
                        }
                        resumeWaitingScreens(fileName);
                    }

                    @Override
                    public void onStart() {
                        Log.d("AudioPlayActivity downLoadMp3  onStart");
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("AudioPlayActivity downLoadMp3  onFailure");
                        // A partly written file would be taken for a finished download next time.
                        new File(filePath).delete();
                        removeDownloadingUrl(fileName);
                        resumeWaitingScreens(fileName);
                        // An HTTP 500 error closes the screen; any other failure leaves it open
                        // with a toast.
                        if (error != null && error.getExceptionCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                            ToastUtil.showToast(AudioPlayActivity.this, "服务器正在转码");
                            finish();
                        } else {
                            ToastUtil.showToast(AudioPlayActivity.this, "音频文件下载失败");
                        }

                        dismissdialog();
                    }
                });
    }

    /**
     * 初始化本地音频文件的播放器
     */
    void initMediaPlayer(final String fileName) {
        Log.d("AudioPlayActivity initMediaPlayer:" + fileName);
        // Missing file means nothing to play, so the screen is closed.
        if (!FileUtil.checkFileExist(fileName)) {
            ToastUtil.showToast(this, "获取音频失败");
            finish();
            return;
        }
        mediaPlayer = new MediaPlayer();
        // Music stream matches the stream that BActivity binds the volume keys to.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            // End of playback is handled through the countdown timer's completion, not through
            // this listener.
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // getDuration() is in milliseconds and is rounded up to whole seconds, so 2500 ms
                // gives 3 seconds and any clip under 1000 ms gives 1.
                Duration = (int) Math.ceil(mediaPlayer.getDuration() / 1000.0);
                initTimer();
                dismissdialog();
                // Preview with a zero length means the cached copy is unusable: getDuration of 0
                // or -1 rounds to 0, so the file is deleted and downloaded again.
                if (isPreview && Duration == 0) {
                    final File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                        downLoadMp3();
                    }
                }
            }
        });

        try {
            // If the source cannot be set while the URL is still downloading, the loading dialog
            // stays up; otherwise the bad file is deleted and the screen closes.
            mediaPlayer.setDataSource(this, Uri.parse(fileName));
        } catch (final Exception e) {
            if (isMp3Downloading(this.fileName)) {
                showDialog();
                Log.d("AudioPlayActivity initMediaPlayer contains:" + this.fileName);
            } else {
                final File file =new File(fileName);
                if(file.exists()) {
                    file.delete();
                }
                e.printStackTrace();
                ToastUtil.showToast(this, "获取音频失败,请重试");
                finish();
            }
            return;
        }
        // Returning false means MediaPlayer also calls the completion listener after an error.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                Log.d("AudioPlayActivity setOnErrorListener:" + what);
                Log.d("AudioPlayActivity setOnErrorListener:" + extra);
                // -38 为播放器状态错误，不提示
                if(what != -38) {
                    ToastUtil.showToast(AudioPlayActivity.this, "获取音频失败,请重试");
                }
                return false;
            }
        });
        // Preparation continues in onPrepared, which sets the length, the timer and dismisses the
        // dialog.
        mediaPlayer.prepareAsync();
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mTimer.stop();
            initTimer();
            onMeadiaFinished();

        }
    };


    /**
     * Resets the play icon and sets currentPosition to 0 and isPlay to false, so the next tap goes
     * to goOnAudio and plays again from the start; isFirstPlay stays false.
     */
    private void onMeadiaFinished() {
        if (recordBtn != null) {
            recordBtn.setEnabled(true);
            recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
        }
        if (isPreview) {
            uploadBtn.setVisibility(View.GONE);
            rerecordingBtn.setVisibility(View.GONE);
        }

        currentPosition = 0;
        isPlay = false;
    }

    /**
     * Nothing happens until initMediaPlayer has created the player; when it starts, the countdown
     * restarts from its initial time.
     */
    private void playAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlay = true;
            mTimer.reStart();
        }
    }

    /**
     * Also called from onPause, so leaving the screen pauses playback and the countdown; the
     * upload button reappears only outside preview and local modes.
     */
    private void pauseAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            currentPosition = mediaPlayer.getCurrentPosition();
            if (uploadBtn != null && !isPreview && !fromLocal) {
                uploadBtn.setVisibility(View.VISIBLE);
            }
            recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
        }
        isPlay = false;
        mTimer.onPause();
    }

    /**
     * Seeks back to the saved position before starting, then resumes the countdown.
     */
    private void goOnAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(currentPosition);
            mediaPlayer.start();
        }
        recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
        isPlay = true;
        mTimer.onResume();
    }

    /**
     * Preview, locally chosen and local files use the measured Duration; any other file uses the
     * caller's MP3Duration.
     */
    void initTimer() {
        if (isPreview || localChoose || fromLocal) {
            mTimer.initTime(Duration);
        } else {
            mTimer.initTime(MP3Duration);
        }
    }

    public void keyBackClicked() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        finish();
    }

    @Override
    protected void onPause() {
        pauseAudio();
        super.onPause();
    }

    /**
     * Removing this screen from waitingScreens keeps a download that finishes later from calling
     * downLoadMp3 on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        waitingScreens.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onRequestPermissionsSuccess(final boolean request, final int requestCode) {
        if (request) {
            ToastUtil.showToast(this, "授权成功");
        }
        if (isPreview) {
            downLoadMp3();
        } else {
            initMediaPlayer(fileName);
        }
    }

    @Override
    protected void onRequestPermissionsFailed(final int requestCode, final int[] grantResults) {
        ToastUtil.showToast(this,"录音功能需要获取相关权限才能正常使用");
        finish();
    }
    /**
     * Checks whether any screen currently has a download running for this URL.
     */
    private boolean isMp3Downloading(String url) {
        for (String item:downloadingMP3Urls) {
            if(item.equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has each screen waiting for this URL look again, now that its download has ended.
     */
    private static void resumeWaitingScreens(String url) {
        // Iterates over a copy because the list changes during the loop: for example, after a
        // failed download, the first waiter starts a new request and the second finds it running
        // and adds itself back.
        for (AudioPlayActivity screen : new ArrayList<>(waitingScreens)) {
            if (url.equals(screen.fileName)) {
                waitingScreens.remove(screen);
                screen.downLoadMp3();
            }
        }
    }

    /**
     * Returns right after the removal, so the set's iterator is never advanced after it has been
     * changed.
     */
    private void removeDownloadingUrl(String url) {
        for (String item:downloadingMP3Urls) {
            if(item.equals(url)) {
                downloadingMP3Urls.remove(item);
                return;
            }
        }
    }
    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        super.onBackPressed();
    }

    /**
     * Both buttons finish with RESULT_OK; only the right button calls saveCurMP3 first.
     */
    private void showSaveDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                .getInstance(this);
        dialogBuilder.isCancelableOnTouchOutside(false);
        dialogBuilder.withTitle(getString(R.string.mic_save_tip))
                .withMessage(null).withDividerColor(null)
                .withButtonLeftText(getString(R.string.cancel))
                .withButtonRightText(getString(R.string.save))
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                }).setButtonRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                saveCurMP3();
                setResult(RESULT_OK);
                finish();

            }
        }).show();
    }

    /**
     * Only shows the saved message; no file is written here.
     */
    private void saveCurMP3() {
        ToastUtil.showToast(this, "已保存，下次录音时可以直接使用");
    }
}
