/*
 * Owns one MediaPlayer at a time and drives it through an int state field. setState is the single
 * place that updates the play icon and starts or stops the progress ticker. setUp releases any
 * current player and stores the source, start creates and prepares a new player only from IDLE or
 * ERROR, and release returns to IDLE. The video surface comes from the TextureView callbacks
 * independently of the player, so whichever of the two exists second attaches the surface to the
 * player.
 */
package net.cylalix.app.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.R;

/**
 * 播放器控件（基于MediaPlayer）：视频画在TextureView上，音频模式显示名称和作者；
 * 带播放/暂停、进度条、时间，可选返回按钮和右侧按钮。同一时间只有一个在播放（NiceVideoPlayerManager）
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * setUp and release give IDLE, start gives PREPARING, and finished preparation gives PLAYING,
     * which toggles with PAUSED. The end of playback gives COMPLETED, and any failure gives ERROR.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETED = 4;
    private static final int STATE_ERROR = 5;

    private final TextureView textureView;
    private final ImageView coverView;
    private final TextView titleView;
    private final TextView authorView;
    private final ImageView playView;
    private final SeekBar seekBar;
    private final TextView timeView;
    private final View backView;
    private final View rightView;

    /**
     * Null until start builds a player, and null again after releasePlayer.
     */
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int state = STATE_IDLE;
    private String url;
    private Map<String, String> headers;
    private OnClickListener expandListener;

    /**
     * Reschedules itself every 500 ms only while PLAYING, so leaving that state stops the chain at
     * its next run.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING) {
                showProgress();
                postDelayed(this, 500);
            }
        }
    };

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.nice_video_player, this, true);
        textureView = findViewById(R.id.nice_texture);
        coverView = findViewById(R.id.nice_cover);
        titleView = findViewById(R.id.nice_title);
        authorView = findViewById(R.id.nice_author);
        playView = findViewById(R.id.nice_play);
        seekBar = findViewById(R.id.nice_seek);
        timeView = findViewById(R.id.nice_time);
        backView = findViewById(R.id.nice_back);
        rightView = findViewById(R.id.nice_right);
        textureView.setSurfaceTextureListener(this);
        playView.setOnClickListener(v -> {
            // Any state other than PLAYING, including PREPARING, goes to start, which ignores the
            // tap while preparing.
            if (state == STATE_PLAYING) {
                pause();
            } else {
                start();
            }
        });
        backView.setOnClickListener(v -> {
            // Only an Activity context can handle the back press; in any other context the button
            // does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        rightView.setOnClickListener(v -> {
            if (expandListener != null) {
                expandListener.onClick(v);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek, and only once a player is playing or paused. Example:
                // duration 120,000 ms and progress 25 of max 100 give seekTo(30,000); the long
                // cast keeps duration times progress from overflowing int.
                if (fromUser && mediaPlayer != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
                    mediaPlayer.seekTo((int) ((long) mediaPlayer.getDuration() * progress / bar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * 视频：地址、封面图、标题、请求头
     */
    public void setUp(String url, String imageUrl, String title, Map<String, String> headers) {
        setUp(url, imageUrl, title, headers, null, false);
    }

    /**
     * @param nameAuthor 音频模式下显示的"name"、"author"
     * @param audio      音频模式：不显示画面
     */
    public void setUp(String url, String imageUrl, String title, Map<String, String> headers,
                      HashMap<String, String> nameAuthor, boolean audio) {
        // Releasing first stops any media still playing from the previous source and resets the
        // state to IDLE, so the next start loads the new url.
        release();
        this.url = url;
        this.headers = headers;
        titleView.setText(title);
        textureView.setVisibility(audio ? GONE : VISIBLE);
        authorView.setVisibility(audio ? VISIBLE : GONE);
        if (nameAuthor != null) {
            // When given, the name and author replace the title set above.
            titleView.setText(nameAuthor.get("name"));
            authorView.setText(nameAuthor.get("author"));
        }
        // The cover stays visible until preparation finishes, at which point it is hidden.
        coverView.setVisibility(TextUtils.isEmpty(imageUrl) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(getContext()).load(imageUrl).into(coverView);
        }
    }

    /**
     * 开始播放；暂停时继续，播放完或出错后从头再播
     */
    public void start() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The player registers with the manager before any of the start paths below.
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        // Resumes the existing player; after COMPLETED, MediaPlayer.start plays again from the
        // beginning.
        if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
            return;
        }
        // PREPARING and PLAYING ignore the call, so repeated taps never create a second player.
        if (state != STATE_IDLE && state != STATE_ERROR) {
            return;
        }
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        // If the TextureView surface already exists it is attached now; otherwise
        // onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            coverView.setVisibility(GONE);
            setState(STATE_PLAYING);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_COMPLETED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            setState(STATE_ERROR);
            timeView.setText("播放失败");
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and the ERROR state stands.
            return true;
        });
        try {
            // The headers from setUp go with the request. A malformed source or an I/O error here
            // goes straight to ERROR without waiting for preparation.
            mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            setState(STATE_ERROR);
            timeView.setText("播放失败");
        }
    }

    void pause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    /**
     * 停止并释放MediaPlayer，之后start()重新加载
     */
    void release() {
        releasePlayer();
        setState(STATE_IDLE);
        // Resets the bar so a new source does not show the old position.
        seekBar.setProgress(0);
    }

    public void setExpandBtnClick(OnClickListener listener) {
        expandListener = listener;
    }

    public void setShowRightButton(boolean show) {
        rightView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightButtonVisible(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 显示返回按钮（点击即按返回键）
     */
    public NiceVideoPlayer showBackBtn() {
        backView.setVisibility(VISIBLE);
        return this;
    }

    private void releasePlayer() {
        removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int newState) {
        state = newState;
        // The pause icon also shows while preparing, so the button reflects a start that is still
        // pending.
        playView.setImageResource(state == STATE_PLAYING || state == STATE_PREPARING
                ? R.drawable.audio_pause_selector : R.drawable.audio_play_selector);
        // Removing pending runs first keeps at most one ticker chain alive.
        removeCallbacks(progressUpdater);
        if (state == STATE_PLAYING) {
            // Runs once immediately, and that run posts the next tick 500 ms later.
            progressUpdater.run();
        } else if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            showProgress();
        }
    }

    private void showProgress() {
        // Needs a non-null player; it is only called in PLAYING, PAUSED and COMPLETED, which all
        // hold one.
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        // At completion the bar and the time are pinned to the full duration.
        if (state == STATE_COMPLETED) {
            position = duration;
        }
        // Example: position 30,000 of 120,000 ms with max 100 gives 25 and "00:30 / 02:00"; a
        // duration of zero or less gives 0.
        seekBar.setProgress(duration > 0 ? (int) ((long) position * seekBar.getMax() / duration) : 0);
        timeView.setText(NiceUtil.formatTime(position) + " / " + NiceUtil.formatTime(duration));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface outlives player changes; a player created later picks it up in start.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is detached before the surface is released, so it does not render into a
            // released surface.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
