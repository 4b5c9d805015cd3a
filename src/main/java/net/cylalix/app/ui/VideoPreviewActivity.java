/*
 * Plays the path from the intent with standard media controls. Only the select button posts
 * anything, and back simply closes the page.
 */
package net.cylalix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.EventMsg;

import org.greenrobot.eventbus.EventBus;

/**
 * 选视频前的预览：播放path处的视频，“选择”后发出video_select_finish（value为路径）交给选择页面
 */
public class VideoPreviewActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        final String path = getIntent().getStringExtra("path");
        findViewById(R.id.leftBtn).setOnClickListener(v -> finish());
        findViewById(R.id.select).setOnClickListener(v -> {
            // The event is posted before finish, so subscribers get the path even though this page
            // then closes.
            EventBus.getDefault().post(new EventMsg(path, "video_select_finish"));
            finish();
        });
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when the page leaves the foreground; nothing here restarts it.
        videoView.pause();
    }
}
