/*
 * Runs a recording and playback screen in one of two modes. With no list extra it records an MP3
 * under a time limit and returns its path and length in ms to the caller. With an Mp3Bean list
 * extra it plays those entries one at a time. One button drives a state machine on recordStatus
 * through recordAudio, and in record mode a permission check runs first. Playback reuses one
 * lazily built player, prepared asynchronously, while a 500 ms timer posts to a Handler that moves
 * the progress text and seek bar. A non-empty contentUrl adds a WebView page above a smaller
 * recorder layout.
 */
package net.cylalix.app.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.cloud.media.player.BDCloudMediaPlayer;
import com.baidu.cloud.media.player.IMediaPlayer;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.bean.Mp3Bean;
import net.cylalix.app.eyu.R;
import net.cylalix.app.mp3recorder.MP3Recorder;
import net.cylalix.app.nicevideoplayer.NiceUtil;
import net.cylalix.app.upload.DateUtil;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.upload.TimeUtil;
import net.cylalix.app.utils.FileUtils;
import net.cylalix.app.utils.MessageDialogUtils;
import net.cylalix.app.utils.PermissionsUtil;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.widget.AccelerateCircularView;
import net.cylalix.app.widget.PermissionsFailedNotification;

public class AudioRecordActivityV6 extends BaseActivity implements View.OnClickListener {
    ImageView ivAudioAct;
    TextView tvAudioStatus, tvRecordTimeTip, ivSelectMp3;
    Chronometer chronometer;
    LinearLayout ltRecordTime;
    Timer timerPlayer;
    TimerTask timerTaskPlayer;
    Handler handlePlayer;
    RelativeLayout ltPlayProgress;
    TextView tvProgress, tvDuration, playTipTv, tvRecordUpload;
    TextView seriesMenuView, moreMenuView;

    private File mp3File;
    private MP3Recorder mRecorder;
    private String fileName;
    private BDCloudMediaPlayer mediaPlayer;

    AccelerateCircularView ballAudio;
    /**
     * These four values, plus 0 for nothing recorded yet, are the only states recordStatus takes,
     * and recordAudio switches on them.
     */
    private final int record_status_going = 1;
    private final int record_status_finished = 2;
    private final int record_status_playing = 3;
    private final int record_status_play_paused = 4;
    //最大录制时间s
    private int maxRecordTime = 60;
    /**
     * Starts at 0. onBackPressed finishes without asking only while it is still 0.
     */
    private int recordStatus = 0;
    /**
     * Length in ms. It is the chronometer's elapsed time when recording stops, is overwritten with
     * exactly maxRecordTime * 1000 on timeout, or is copied from the selection screen's result.
     */
    private long voicelength;
    private JyUser jyUser;
    /**
     * Path handed back to the caller under the "musicUrls" extra.
     */
    String musicUrls = "";
    AppCompatSeekBar seekBar;
    /**
     * Read from the extras. It shows the pick-a-file button in record mode only.
     */
    boolean isCanSelectAudio = false;

    TextView tvRecordAgain;
    private ArrayList<Mp3Bean> mp3Beans;
    AudioRecordActivityV6 mActivity;

    View play_pre, play_next;
    /**
     * When true, onCompletion moves to the next list entry instead of releasing the player.
     */
    boolean isAutoSeries;
    /**
     * Empty or null gives a bottom-anchored window with the full recorder layout. Anything else
     * gives a full-screen window with the WebView and the mini layout.
     */
    String contentUrl = "";
    WebView mWebView;
    TextView titleTv;

    public static final int MODE_AUDIO = 0;
    public static final int MODE_PLAY = 1;
    /**
     * Becomes MODE_PLAY whenever the intent carries an mp3Beans list, even an empty one.
     */
    private int mode = MODE_AUDIO;
    /**
     * Index into mp3Beans. It comes from the "pos" extra (default 0) and changes on prev, next and
     * auto-advance.
     */
    public int currentPos = 0;

    /**
     * Opens the screen in play mode starting at the first entry. On API 21+ the context is cast to
     * Activity for the scene transition, so it must be an Activity there.
     */
    public static final void enterIn(Context mContext, ArrayList<Mp3Bean> mp3Beans) {
        Intent intent = new Intent(mContext, AudioRecordActivityV6.class);
        intent.putExtra("mp3Beans", mp3Beans);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContext.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) mContext).toBundle());
        } else {
            mContext.startActivity(intent);
        }
    }

    /**
     * Same as the two-argument form, but playback starts at index pos. pos should be a valid index
     * into the list, because playAudio reads that entry directly.
     */
    public static final void enterIn(Context mContext, ArrayList<Mp3Bean> mp3Beans, int pos) {
        Intent intent = new Intent(mContext, AudioRecordActivityV6.class);
        intent.putExtra("mp3Beans", mp3Beans);
        intent.putExtra("pos", pos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContext.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) mContext).toBundle());
        } else {
            mContext.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_media_activity_record_v6);
        mActivity = this;
        // A non-null list here is what switches the screen into play mode a few lines below.
        mp3Beans = (ArrayList<Mp3Bean>) getIntent().getSerializableExtra("mp3Beans");
        currentPos = getIntent().getIntExtra("pos", 0);
        if (mp3Beans != null) {
            mode = MODE_PLAY;
        }
        // initBundle runs first because contentUrl and maxRecordTime pick the layout and hint text
        // used by findRecoderViews and initUI. initBundle returns true in every case, so all four
        // steps always run.
        if (initBundle()) {
            findRecoderViews();
            initUI();
            intiMp3();
            initWebView();
        }
        // This check uses the contentUrl that initBundle just read, so it has to come after that
        // call.
        if (TextUtils.isEmpty(contentUrl)) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().getAttributes().gravity = Gravity.BOTTOM;
        } else {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Only the first entry's resource type is checked. A value of 8 there reveals the
        // more-menu button.
        if (mp3Beans != null && mp3Beans.size() > 0) {
            Mp3Bean mp3Bean = mp3Beans.get(0);
            ResourcesBean resourcesBean = mp3Bean.getResBean();
            if (resourcesBean != null && resourcesBean.getResourceType() == 8) {
                moreMenuView.setVisibility(View.VISIBLE);
            }
        }
        // With two or more entries, prev, next and the series toggle are shown, and auto-advance
        // starts switched on.
        if (mp3Beans != null && mp3Beans.size() > 1) {
            play_next.setVisibility(View.VISIBLE);
            play_pre.setVisibility(View.VISIBLE);
            seriesMenuView.setVisibility(View.VISIBLE);
            isAutoSeries = true;
            Drawable drawable = getResources().getDrawable(isAutoSeries ? R.drawable.audio_series_on : R.drawable.audio_series_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            seriesMenuView.setCompoundDrawables(null, drawable, null, null);

        }
    }

    /**
     * Both recorder layouts are expected to contain every id looked up here, because listeners are
     * attached to them without null checks. The menu buttons get listeners only in the
     * contentUrl-empty layout.
     */
    private void findRecoderViews() {
        findViewById(R.id.web_view_layout).setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                ToastUtil.showToast("点击了");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // attachToRoot is true, so the returned view is relativeLayout itself, and the lookups
        // below search inside it.
        RelativeLayout relativeLayout = findViewById(R.id.recorder_layout);
        View view;
        if (TextUtils.isEmpty(contentUrl)) {
            view = LayoutInflater.from(this)
                    .inflate(R.layout.audio_recorder_view_layout, relativeLayout, true);
        } else {
            view = LayoutInflater.from(this)
                    .inflate(R.layout.audio_recorder_mini_layout, relativeLayout, true);
        }
        ivAudioAct = view.findViewById(R.id.iv_audio_act);
        tvRecordTimeTip = view.findViewById(R.id.tv_record_time_tip);
        ltRecordTime = view.findViewById(R.id.lt_record_time);
        chronometer = view.findViewById(R.id.audio_chronometer);
        play_pre = view.findViewById(R.id.play_pre);
        play_next = view.findViewById(R.id.play_next);
        moreMenuView = view.findViewById(R.id.more_menu);
        seriesMenuView = view.findViewById(R.id.series_menu);
        ballAudio = view.findViewById(R.id.ball_audio);
        ivSelectMp3 = view.findViewById(R.id.iv_select_mp3);
        tvAudioStatus = view.findViewById(R.id.tv_audio_status);
        tvRecordAgain = view.findViewById(R.id.tv_record_again);
        tvRecordUpload = view.findViewById(R.id.tv_record_upload);
        playTipTv = view.findViewById(R.id.tv_play_tip);
        ltPlayProgress = view.findViewById(R.id.lt_play_progress);
        tvProgress = view.findViewById(R.id.tv_progress);
        tvDuration = view.findViewById(R.id.tv_duration);
        seekBar = view.findViewById(R.id.seek_bar);
        ivAudioAct.setOnClickListener(this);
        tvRecordAgain.setOnClickListener(this);
        tvRecordUpload.setOnClickListener(this);
        ivSelectMp3.setOnClickListener(this);
        play_pre.setOnClickListener(this);
        play_next.setOnClickListener(this);
        if (TextUtils.isEmpty(contentUrl)) {
            moreMenuView.setOnClickListener(this);
            seriesMenuView.setOnClickListener(this);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        if (TextUtils.isEmpty(contentUrl)) {
            findViewById(R.id.web_view_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.web_view_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.leftBtn).setOnClickListener(this);
            TextView maxTv = findViewById(R.id.max_time_tv);
            // maxRecordTime is in seconds and is converted to ms for the formatter. For example,
            // 60 becomes 60000.
            maxTv.setText("/" + TimeUtil.getMaxDuration(maxRecordTime * 1000));
            mWebView = findViewById(R.id.webView);
            titleTv = findViewById(R.id.title_tv);
        }

    }

    /**
     * When extras exist, this reads the limit (default 60 s), the select flag (default false) and
     * contentUrl, which stays null if absent. It returns true in every case.
     */
    private boolean initBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            maxRecordTime = bundle.getInt("maxRecordTime", 60);
            isCanSelectAudio = bundle.getBoolean("isCanSelectAudio", false);
            contentUrl = bundle.getString("contentUrl");
        }
        return true;
    }

    /**
     * In record mode it shows the length hint. In play mode it marks the state finished and starts
     * loading the current entry right away.
     */
    private void initUI() {
        jyUser = EyuApplication.I.getJyUser();
        if (mode == MODE_AUDIO) {
            tvRecordTimeTip.setVisibility(View.VISIBLE);
            // The hint runs through getTimeFormat. For example, a limit of 60 s gives "60秒", and
            // 90 s goes to getPlayProgress and gives "1分钟30秒". In WebView mode the text shows
            // elapsed over the maximum instead.
            tvRecordTimeTip.setText(
                    TextUtils.isEmpty(contentUrl) ? ("建议录音时长不超过" + getTimeFormat(maxRecordTime * 1000)) :
                            ("00:00/" + TimeUtil.getMaxDuration(maxRecordTime * 1000)));
            ltRecordTime.setVisibility(View.GONE);
            setIvSelectMp3();
        } else {
            tvAudioStatus.setText("点击播放");
            ivAudioAct.setBackgroundResource(R.drawable.audio_play);
            // The state stays finished until onPrepared switches it to playing once the source is
            // ready.
            recordStatus = record_status_finished;
            playAudio();
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    // The bar position is treated as a percentage out of 100. For example, a
                    // 200000 ms duration at progress 25 seeks to 50000 ms.
                    long pos = (long) (mediaPlayer.getDuration() * seekBar.getProgress() / 100f);
                    mediaPlayer.seekTo(pos);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    private void setIvSelectMp3() {
        ivSelectMp3.setVisibility(isCanSelectAudio ? View.VISIBLE : View.GONE);
    }

    /**
     * Deletes any earlier file at fileName, which is null on the first call so nothing is deleted.
     * It then builds a new path from the audio folder, the app name, the current date-time digits
     * and ".mp3". It runs only from onCreate, so every recording in this screen writes to that one
     * path.
     */
    private void intiMp3() {

        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        }

        fileName = FileUtil.getAudioFilePath() + File.separator + getString(R.string.app_name)
                + DateUtil.getCurDateTimeDigits() + ".mp3";
    }

    /**
     * mWebView is found only when contentUrl is non-empty, so this does nothing otherwise. Both
     * clients set the title from the page, falling back to "录音" when the title is empty.
     */
    private void initWebView() {
        if (mWebView != null) {
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (titleTv != null) {
                        titleTv.setText(TextUtils.isEmpty(view.getTitle()) ? "录音" : view.getTitle());
                    }
                }

                // Loads the link into the same view and passes the same URL to the analytics hook,
                // as every loadUrl call in this class does.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    JSHookAop.loadUrl(view, url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    if (titleTv != null) {
                        titleTv.setText(TextUtils.isEmpty(title) ? "录音" : title);
                    }
                }
            });
            mWebView.loadUrl(contentUrl);
            JSHookAop.loadUrl(mWebView, contentUrl);
        }
    }

    /**
     * Convenience form that passes an empty contentUrl, which gives the bottom-sheet layout.
     */
    public static void enter(Activity activity, int maxRecordTime, boolean isCanSelectAudio) {
        enter(activity, maxRecordTime, isCanSelectAudio, "");
    }

    /**
     * Starts for a result with request code 100. A successful result carries "musicUrls" (a path)
     * and "duration" (ms), whether from a recording or from the selection screen.
     */
    public static void enter(Activity activity, int maxRecordTime, boolean isCanSelectAudio, String contentUrl) {
        Intent intent = new Intent(activity, AudioRecordActivityV6.class);
        intent.putExtra("maxRecordTime", maxRecordTime);
        intent.putExtra("isCanSelectAudio", isCanSelectAudio);
        intent.putExtra("contentUrl", contentUrl);
        activity.startActivityForResult(intent, request_code_record);
        // 自定义动画，淡入淡出
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Uses the same fade pair as enter, so the screen fades out the way it faded in.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * While playing, recordAudio takes its playing branch, which pauses the player and switches to
     * paused. A recording in progress is not touched here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (recordStatus == record_status_playing) {
            recordAudio();
        }
    }

    /**
     * Tears down the WebView, the player, the recorder and the progress timer. The player is
     * nulled before the timer stops, and the Handler checks for null, so a last queued tick does
     * nothing.
     */
    @Override
    protected void onDestroy() {
        chronometer.setKeepScreenOn(false);
        if (mWebView != null) {
            // Loading an empty URL clears the page before the view is destroyed.
            mWebView.loadUrl("");   //加载url
            JSHookAop.loadUrl(mWebView, "");
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        releaseResource();
        stopTimerPlayer();
        super.onDestroy();
    }

    /**
     * Code 100 is what callers of enter match in their onActivityResult. Code 101 is matched here
     * for the selection screen.
     */
    public static final int request_code_record = 100;
    public static final int request_code_select_mp3 = 101;

    /**
     * Dispatches on view id. The analytics click call at the end runs on every path except the
     * early return while playing, which makes that call itself before returning.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.iv_audio_act) {
            // In play mode the button steps the state machine directly. In record mode it passes
            // through the permission check, which calls recordAudio at once only when everything
            // is already granted.
            if (mode == MODE_PLAY) {
                recordAudio();
            } else {
                checkPermissions(request_code_record, PermissionsUtil.PEIMISSIONS_RECORD_AUDIO);
            }

        } else if (id == R.id.tv_record_again) {
            // Re-recording is ignored while audio is playing.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
            }
            recordAgain();

        } else if (id == R.id.tv_record_upload) {
            // Returns the recorded file path and voicelength in ms with RESULT_OK, then closes.
            musicUrls = fileName;
            Intent intent = new Intent();
            intent.putExtra("musicUrls", musicUrls);
            intent.putExtra("duration", voicelength);
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else if (id == R.id.iv_select_mp3) {
            gotoMusicPage();

        } else if (id == R.id.play_pre) {
            // Stops at index 0 with a toast. Otherwise it loads the previous entry through
            // playAudio.
            if (currentPos <= 0) {
                ToastUtil.showToast(this, "已经是第一首语音");
            } else {
                currentPos--;
                playAudio();
            }

        } else if (id == R.id.play_next) {
            // Stops at the last index with a toast. The next button is shown only when the list
            // has more than one entry.
            if (currentPos >= mp3Beans.size() - 1) {
                ToastUtil.showToast(this, "已经是最后一首语音");
            } else {
                currentPos++;
                playAudio();
            }

        } else if (id == R.id.more_menu) {

        } else if (id == R.id.series_menu) {
            // Flips auto-advance and swaps the icon with the same bounds setup used in onCreate,
            // so both paths draw it the same size.
            isAutoSeries = !isAutoSeries;
            Drawable drawable = getResources().getDrawable(isAutoSeries ? R.drawable.audio_series_on : R.drawable.audio_series_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            seriesMenuView.setCompoundDrawables(null, drawable, null, null);
            ToastUtil.showToast(isAutoSeries ? "已开启连续播放" : "已关闭连续播放");

        } else if (id == R.id.tv_cancel) {
            // Cancel and the WebView back button both go through onBackPressed, so they get the
            // same confirmations.
            onBackPressed();
        } else if (id == R.id.leftBtn) {
            onBackPressed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Builds a path in the local resources folder from the URL's file name. The extension is
     * appended only when the name does not already end with it. For example, with name "clip" and
     * extension "mp3" it gives ".../clip.mp3", and with name "clip.mp3" the name is kept as is.
     */
    private String getUrlPath(String url) {
        String extension = FileUtils.getFileExtension(url);
        String nameNoSuffix = FileUtils.getFileName(url);
        if (!TextUtils.isEmpty(extension) && !nameNoSuffix.endsWith("." + extension)) {
            return FileUtil.getResourcesFilePath() + File.separator + nameNoSuffix + "." + extension;
        }
        return FileUtil.getResourcesFilePath() + File.separator + nameNoSuffix;
    }


    /**
     * Opens the selection screen with code 101 and the same limit. Its result is forwarded in
     * onActivityResult.
     */
    private void gotoMusicPage() {
        UploadAudioFrequencyActivity.launch(this, request_code_select_mp3, false, maxRecordTime);
    }

    /**
     * State machine. 0 starts recording. Going stops recording, but only after 2 s. Finished loads
     * and plays. Playing pauses. Paused resumes. Only the last two branches change recordStatus
     * here; the others leave it to the methods they call.
     */
    private void recordAudio() {
        switch (recordStatus) {
            case 0:
                recordStart();
                break;

            case record_status_going:
                recordPause();
                break;

            case record_status_finished:
                playAudio();
                break;

            case record_status_playing:
                recordStatus = record_status_play_paused;
                ivAudioAct.setBackgroundResource(R.drawable.audio_play);
                tvAudioStatus.setText("点击播放");
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                break;
            case record_status_play_paused:
                recordStatus = record_status_playing;
                ivAudioAct.setBackgroundResource(R.drawable.audio_play_pause);
                tvAudioStatus.setText("点击停止播放");
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The icon and progress area switch before the player is ready. For a list entry, the source
     * is chosen in order: the resource download URL, then the preview URL, then the local
     * filePath. With no list, it plays the recorded file if it exists on disk.
     */
    private void playAudio() {
        // This field is reset here but never read.
        currentDuration = 0;
        ivAudioAct.setBackgroundResource(R.drawable.audio_play_pause);
        tvAudioStatus.setText("点击停止播放");
        ltPlayProgress.setVisibility(View.VISIBLE);
        setBottomVisible(true);
        ltRecordTime.setVisibility(View.GONE);
        if (mp3Beans != null && mp3Beans.size() > 0) {
            // currentPos must be inside the list here; prev, next and onCompletion keep it within
            // 0 to size - 1.
            Mp3Bean mp3Bean = mp3Beans.get(currentPos);
            // The caption prefers tipText, then fileName, and is hidden when both are empty.
            if (!TextUtils.isEmpty(mp3Bean.tipText)) {
                playTipTv.setVisibility(View.VISIBLE);
                playTipTv.setText(mp3Bean.tipText);
            } else if (!TextUtils.isEmpty(mp3Bean.fileName)) {
                playTipTv.setVisibility(View.VISIBLE);
                playTipTv.setText(mp3Bean.fileName);
            } else {
                playTipTv.setVisibility(View.GONE);
            }
            String path = mp3Bean.filePath;
            ResourcesBean resourcesBean = mp3Bean.getResBean();
            if (resourcesBean != null) {
                if (resourcesBean.getDownUrl() != null) {
                    initMediaPlayer(resourcesBean.getDownUrl());
                    return;
                } else if (mp3Bean.getResBean().getPrevUrl() != null) {
                    initMediaPlayer(resourcesBean.getPrevUrl());
                    return;
                }
            }
            if (!TextUtils.isEmpty(path)) {
                initMediaPlayer(mp3Bean.filePath);
            }
        } else {
            playTipTv.setVisibility(View.GONE);
            File file = new File(fileName);
            if (file.exists()) {
                initMediaPlayer(fileName);
            }
        }
    }

    private void initMediaPlayer(final String fileName) {
        // && binds tighter than ||. So any non-empty list passes without a file check, and
        // otherwise the path must exist locally, or the screen toasts and closes.
        if (mp3Beans != null && mp3Beans.size() > 0 || FileUtil.checkFileExist(fileName)) {
            // The player and its completion and error listeners are created once and reused. Each
            // new source goes through reset below.
            if (mediaPlayer == null) {
                mediaPlayer = new BDCloudMediaPlayer(EyuApplication.I.getApplicationContext());
                mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer iMediaPlayer) {
                        // At the end of a track, it auto-advances when that is on and a next entry
                        // exists. Otherwise it stops the timer, fills the bar and releases the
                        // player, so the next play builds a new one.
                        recordStatus = record_status_finished;
                        ivAudioAct.setBackgroundResource(R.drawable.audio_play);
                        tvAudioStatus.setText("点击播放");
                        if (isAutoSeries && mp3Beans != null && currentPos < mp3Beans.size() - 1) {
                            seekBar.setProgress(100);
                            currentPos++;
                            playAudio();
                        } else {
                            stopTimerPlayer();
                            seekBar.setProgress(100);
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }


                    }
                });
                mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                        ToastUtil.showToast(mActivity, "获取音频失败,请重试");
                        // Returning false goes on to onCompletion; the button lets the user retry.
                        ivAudioAct.setEnabled(true);
                        return false;
                    }
                });
            }
            try {
                // The play button stays disabled from here until onPrepared or an error, so taps
                // during async preparation cannot change state on an unprepared player.
                ivAudioAct.setEnabled(false);
                mediaPlayer.reset();
                // URLs that TencentCloudUploadUtils recognises are loaded with a Referer request
                // header. All others load without headers.
                if (TencentCloudUploadUtils.isTencentCloudUrl(fileName)) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", "https://media.example");
                    mediaPlayer.setDataSource(fileName, headers);
                } else {
                    mediaPlayer.setDataSource(fileName);
                }
                mediaPlayer.prepareAsync();
                // A new prepared listener is set on each call, replacing the previous one on the
                // reused player.
                mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer iMediaPlayer) {
                        // Once prepared, it starts playback, records the playing state, shows the
                        // total length, begins the 500 ms progress updates and re-enables the
                        // button.
                        mediaPlayer.start();
                        recordStatus = record_status_playing;
                        tvDuration.setText(NiceUtil.formatTime(mediaPlayer.getDuration()));
                        startTimer();
                        ivAudioAct.setEnabled(true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was loaded: back to the not-playing state, so a tap tries again.
                recordStatus = record_status_finished;
                ivAudioAct.setBackgroundResource(R.drawable.audio_play);
                tvAudioStatus.setText("点击播放");
                ivAudioAct.setEnabled(true);
                ToastUtil.showToast(mActivity, "获取音频失败,请重试");
            }
        } else {
            ToastUtil.showToast(this, "获取音频失败");
            finish();
        }
    }

    private void recordPause() {
        // The chronometer base is set when recording starts, so this is elapsed recording time in
        // ms; anything under 2000 ms is refused and recording keeps running.
        if ((SystemClock.elapsedRealtime() - chronometer.getBase()) < 2000) {
            ToastUtil.showToast(mActivity, "录音时间不得少于2s");
            return;
        }
        // The animation stops before the 2 s check would matter, because an early return above
        // leaves the animation running along with the recording.
        ballAudio.stopAnimation();
        ballAudio.setVisibility(View.GONE);
        try {
            if (mRecorder != null) {
                recordStatus = record_status_finished;
                chronometer.stop();
                chronometer.setKeepScreenOn(false);
                // The recorder is paused and then stopped only if it still reports recording.
                mRecorder.setPause(true);
                ltRecordTime.setVisibility(View.GONE);
                ltPlayProgress.setVisibility(View.VISIBLE);

                if (mRecorder != null && mRecorder.isRecording()) {
                    mRecorder.stop();
                }
                // Elapsed ms since the base set in recordStart. For example, a base of 1000000 and
                // a current time of 1045300 give 45300, and the same figure goes to tvDuration.
                voicelength = (SystemClock.elapsedRealtime() - chronometer.getBase());
                tvDuration.setText(NiceUtil.formatTime(SystemClock.elapsedRealtime() - chronometer.getBase()));

                ivAudioAct.setBackgroundResource(R.drawable.audio_play);
                tvAudioStatus.setText("点击播放");
                tvRecordAgain.setVisibility(View.VISIBLE);
                tvRecordUpload.setVisibility(View.VISIBLE);
                setBottomVisible(true);

            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLongToast(this, "录音失败,请检查相关权限");
            finish();
            releaseResource();
        }

    }

    /**
     * Resets the UI to recording mode and starts a new recorder on fileName. Because fileName is
     * fixed for this screen, re-recording reuses the same path. createNewFile returns false for an
     * existing file, and that result is only logged.
     */
    private void recordStart() {
        ballAudio.startCirMotion();
        ballAudio.setVisibility(View.VISIBLE);
        recordStatus = record_status_going;
        tvAudioStatus.setText("点击停止录音");
        ivAudioAct.setBackgroundResource(R.drawable.audio_stop);
        tvRecordTimeTip.setVisibility(View.GONE);
        ivSelectMp3.setVisibility(View.GONE);
        ltRecordTime.setVisibility(View.VISIBLE);
        ltPlayProgress.setVisibility(View.GONE);
        tvRecordAgain.setVisibility(View.GONE);
        tvRecordUpload.setVisibility(View.GONE);
        mp3File = new File(fileName);
        try {
            Log.d("ARA", "recordStart mp3File.createNewFile():" + mp3File.createNewFile());
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showLongToast(this, "创建录音文件失败,请检查存储卡是否挂载");
            finish();
            releaseResource();
        }
        // Stops any recorder still running before the field is replaced.
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
        }
        mRecorder = new MP3Recorder(mp3File);
        try {
            mRecorder.start();
            chronometer.setVisibility(View.VISIBLE);
            // The base is set to now, so elapsedRealtime minus base gives the recording length
            // used by the tick check and by recordPause.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer ch) {
                    // Checked on each tick. With a 60 s limit, the first tick past 60000 ms ends
                    // recording, and voicelength is then overwritten with exactly 60000 rather
                    // than the slightly later elapsed time.
                    if (SystemClock.elapsedRealtime() - ch.getBase() > (maxRecordTime * 1000)) {
                        ch.stop();
                        recordPause();
                        voicelength = maxRecordTime * 1000;
                        tvDuration.setText(NiceUtil.formatTime(voicelength));
                    }
                }
            });
            chronometer.start();
            // The screen is kept on while recording. recordPause and onDestroy turn this off
            // again.
            chronometer.setKeepScreenOn(true);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLongToast(this, "录音失败,请检查相关权限");
            finish();
            releaseResource();
        }
    }

    /**
     * Stops and drops the recorder. When the field is already null, the call does nothing.
     */
    private void releaseResource() {

        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
    }

    /**
     * Shown only while the recorder is running. Confirming closes the screen, and onDestroy then
     * stops the recorder.
     */
    private void cancelRecord() {
        MessageDialogUtils.showTipsDialog(this, "要放弃录音吗？", "取消", "放弃录音"
                , () -> finish());

    }

    /**
     * Play mode exits without asking. Record mode asks before discarding.
     */
    private void cancelEdit() {
        if (mp3Beans != null) {
            finish();
            return;
        }
        MessageDialogUtils.showTipsDialog(this, "要放弃录音吗？", "继续编辑", "退出"
                , () -> finish());

    }

    /**
     * On confirmation it goes straight to recordStart without a new permission check, and reuses
     * the same file path.
     */
    private void recordAgain() {
        MessageDialogUtils.showTipsDialog(this, "确定要重新录音吗？", "取消", "重录"
                , () -> recordStart());
    }

    /**
     * It asks first if recording is running. It exits directly if nothing has been recorded yet.
     * Otherwise it asks through cancelEdit.
     */
    @Override
    public void onBackPressed() {
        if (mRecorder != null && mRecorder.isRecording()) {
            cancelRecord();
        } else {
            if (recordStatus == 0) {
                finish();
            } else {
                cancelEdit();
            }
        }
    }

    /**
     * Cancelled or data-less results are ignored. For code 101 the chosen path and its int
     * duration are passed straight back to this screen's caller, and the screen closes.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == request_code_select_mp3) {
            musicUrls = data.getStringExtra("musicUrls");
            voicelength = data.getIntExtra("duration", 0);
            Intent intent = new Intent();
            intent.putExtra("musicUrls", musicUrls);
            intent.putExtra("duration", voicelength);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Code of the latest check. onRequestPermissionsResult ignores answers carrying any other
     * code.
     */
    protected int lastPermsRequestCode = 200;

    /**
     * Below API 23 the loop is skipped and success is reported at once. Otherwise the first denied
     * permission opens the tips dialog, and success is reported only when none is denied.
     */
    @Override
    public void checkPermissions(final int requestCode, final String[] permissions) {
        if (shouldCheckPermission()) {
            lastPermsRequestCode = requestCode;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    //当前的权限已被拒绝
                    createPermissionTipsDialog(permission, requestCode, permissions);
                    return;
                }
            }
        }
        //权限已经授权
        onRequestPermissionsSuccess(false, requestCode);
    }

    /**
     * Passes every still-denied permission from the array, not only the one that triggered the
     * dialog. If all turn out granted, nothing is shown.
     */
    @Override
    public void createPermissionTipsDialog(final String permission, final int requestCode, final String[] permissions) {
        List<String> permissionList = new ArrayList<>();
        for (String per : permissions) {
            //当前权限没有通过授权
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(per);
            }
        }
        int size = permissionList.size();
        if (size > 0) {
            String[] arrPermisions = new String[size];
            permissionList.toArray(arrPermisions);
            showPermissionTipsDialog(permission, requestCode, arrPermisions);
        }
    }

    /**
     * The file, camera/microphone, location and phone branches all show the same tips dialog. Any
     * other permission goes straight to the system request.
     */
    private void showPermissionTipsDialog(final String permission, final int requestCode, final String[] permissions) {
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            //涉及文件读写权限
            PermissionTipsDialogFragment.showDialog(getSupportFragmentManager(),
                    permissions,
                    getCancelClickListener(requestCode),
                    getNextClickListener(requestCode, permissions));
        } else if (Manifest.permission.CAMERA.equals(permission)
                || Manifest.permission.RECORD_AUDIO.equals(permission)) {
            //涉及摄像头、录音权限
            PermissionTipsDialogFragment.showDialog(getSupportFragmentManager(),
                    permissions,
                    getCancelClickListener(requestCode),
                    getNextClickListener(requestCode, permissions));
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            //涉及定位权限
            PermissionTipsDialogFragment.showDialog(getSupportFragmentManager(),
                    permissions,
                    getCancelClickListener(requestCode),
                    getNextClickListener(requestCode, permissions));
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            //涉及电话权限
            PermissionTipsDialogFragment.showDialog(getSupportFragmentManager(),
                    permissions,
                    getCancelClickListener(requestCode),
                    getNextClickListener(requestCode, permissions));
        } else {
            //没有涉及必须要申请的权限
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    /**
     * Declining in the tips dialog is treated like a denial.
     */
    private View.OnClickListener getCancelClickListener(final int requestCode) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onRequestPermissionsFailed(requestCode, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
    }

    /**
     * Continuing launches the system request with the same code, so its answer passes the
     * lastPermsRequestCode check.
     */
    private View.OnClickListener getNextClickListener(final int requestCode, final String[] permissions) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(AudioRecordActivityV6.this, permissions, requestCode);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions,
                                           int[] mgrantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, mgrantResults);
        if (permsRequestCode == lastPermsRequestCode) {
            // An empty result array counts as a failure, just like any single denial.
            if (mgrantResults.length == 0) {
                onRequestPermissionsFailed(permsRequestCode, mgrantResults);
                return;
            }
            for (int grant : mgrantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    //授权失败
                    onRequestPermissionsFailed(permsRequestCode, mgrantResults);
                    return;
                }
            }
            //授权成功
            onRequestPermissionsSuccess(true, permsRequestCode);
        }
    }

    @Override
    public boolean shouldCheckPermission() {
        // Runtime permissions exist from API 23 (M) on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    protected void onRequestPermissionsSuccess(boolean request, int requestCode) {
        // Recording starts only when no system dialog was needed. After a grant through the
        // dialog, only a toast is shown.
        if (requestCode == request_code_record && !request) {
            recordAudio();
        } else if (request) {
            ToastUtil.showToast(this, "授权成功");
        }
    }

    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
        // The same microphone hint appears whatever the request code was.
        PermissionsFailedNotification.showNotificationTipDialog
                (this, "请先打开录音权限“应用程序信息-->权限-->开启麦克风权限”" +
                        "，以便正常使用录音功能");

    }

    /**
     * Stops any earlier timer first, so only one runs. The new Handler binds to the Looper of the
     * thread that calls this method, and the timer thread sends it an empty message every 500 ms
     * after a 500 ms delay.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void startTimer() {
        stopTimerPlayer();
        handlePlayer = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (mediaPlayer != null) {
                    long duration = mediaPlayer.getCurrentPosition();
                    long totalDuration = mediaPlayer.getDuration();
                    // Requiring totalDuration > 0 avoids dividing by zero before the length is
                    // known.
                    if (totalDuration > 0) {
                        tvProgress.setText(NiceUtil.formatTime(duration));
                        // progress = max * position / total. For example, with max 100, position
                        // 30000 and total 120000, the bar is set to 25.
                        long progress = seekBar.getMax() * duration / totalDuration;
                        seekBar.setProgress((int) progress);
                    }
                }

            }
        };
        timerPlayer = new Timer();
        timerTaskPlayer = new TimerTask() {
            public void run() {
                // Read once: stopTimerPlayer may clear the field on the main thread meanwhile.
                Handler handler = handlePlayer;
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        };
        timerPlayer.schedule(timerTaskPlayer, 500, 500);
    }

    private long currentDuration;

    /**
     * Up to 60000 ms it shows whole seconds, so 45000 gives "45秒" and 60000 gives "60秒". Longer
     * values go to getPlayProgress.
     */
    private String getTimeFormat(long duration) {
        String timeFormat = "";
        if (duration <= 60 * 1000) {
            timeFormat = duration / 1000 + "秒";
        } else {
            timeFormat = getPlayProgress(duration);
        }
        return timeFormat;
    }

    /**
     * Whole days are dropped first; hours are counted in the minutes, so 3725000 ms gives
     * "62分钟05秒". Zero or negative input gives "00:00".
     */
    private String getPlayProgress(long duration) {
        String progress = "00:00";
        if (duration > 0) {
            final int day = 24 * 60 * 60;
            // Dividing by 1000 truncates, so sub-second remainders are dropped before days are
            // removed.
            long secondsOfDay = (duration / 1000) % day;

            int hour = 60 * 60;
            long secondsOfHour = secondsOfDay % hour;

            Long minutes = secondsOfDay / hour * 60 + secondsOfHour / 60;
            Long second = secondsOfHour % 60;
            // getTimeFormat calls this only above 60000 ms, so minutes is at least 1 there, and
            // the "00:00" start is replaced by the minutes text.
            if (minutes > 0) {
                progress = minutes + "";
                progress += "分钟";
            }
            String secondString = "";
            // An exact number of minutes adds no seconds part. For example, 120000 ms gives "2分钟".
            if (second > 0) {
                secondString = second < 10 ? ("0" + second) : (second + "");
                if (!"0".equals(secondString)) {
                    progress += secondString + "秒";
                }
            }
        }
        return progress;
    }

    /**
     * Clearing handlePlayer makes a task run that is already in flight skip sending, because it
     * reads the field into a local first.
     */
    private void stopTimerPlayer() {
        if (timerPlayer != null) {
            timerPlayer.cancel();
            timerPlayer = null;
            handlePlayer = null;
            timerTaskPlayer = null;
        }
    }

    /**
     * Shows or hides the cancel button and its divider, which live in the activity layout rather
     * than the inflated recorder view.
     */
    private void setBottomVisible(boolean isShow) {
        findViewById(R.id.tv_cancel).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottom_line).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
