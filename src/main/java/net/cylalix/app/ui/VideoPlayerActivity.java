/*
 * Plays a list of video paths or URLs in one VideoView. It moves to the next item on each
 * completion and stops after the last. A missing or empty list shows a toast and closes the page
 * before the player is set up, which leaves videoView null; the pause and destroy handlers check
 * for that.
 */
package net.cylalix.app.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.ToastUtil;

/**
 * 视频播放：依次播放videoUrlList中的地址（本地路径或网络地址），resourcesBean有值时显示其标题
 */
public class VideoPlayerActivity extends BaseActivity {

    private VideoView videoView;
    private ArrayList<String> videoUrlList;
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoUrlList = getIntent().getStringArrayListExtra("videoUrlList");
        // The title stays blank when no resource bean is passed.
        ResourcesBean resourcesBean = (ResourcesBean) getIntent().getSerializableExtra("resourcesBean");

        ImageButton back = findViewById(R.id.leftBtn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.title);
        if (resourcesBean != null) {
            title.setText(resourcesBean.getTitle());
        }

        // Checked after the back button and title are set up, so only the player setup is skipped.
        if (EmptyUtils.isEmpty(videoUrlList)) {
            ToastUtil.showToast(this, getString(R.string.video_url_empty));
            finish();
            return;
        }
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播完一个接着播下一个
                if (currentIndex < videoUrlList.size() - 1) {
                    // With three items, a completion at index 0 or 1 moves on, while one at index
                    // 2 stops.
                    play(currentIndex + 1);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtil.showToast(VideoPlayerActivity.this, getString(R.string.video_play_error));
                // Returning true marks the error as handled, so VideoView shows no system error
                // dialog and does not call the completion listener.
                return true;
            }
        });
        play(0);
    }

    private void play(int index) {
        // currentIndex is set before loading, so the completion listener knows which item just
        // finished.
        currentIndex = index;
        videoView.setVideoPath(videoUrlList.get(index));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Only pauses; nothing here resumes playback when the page returns.
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Playback is stopped before super.onDestroy, while the view still exists.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
