/*
 * Replays the recorded file given in the launch intent and reports the user's choice to the
 * launching activity under request code 100.
 */
package net.cylalix.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import net.cylalix.app.eyu.R;

/**
 * 录像完成后的确认页：播放刚录的视频，"重录"回到录像页，"使用视频"以RESULT_OK回到录像页，由它上传或返回
 */
public class VideoUploadActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;

    public static void launch(Activity context, String path) {
        Intent intent = new Intent(context, VideoUploadActivity.class);
        intent.putExtra("path", path);
        // VideoRecordActivity.onActivityResult处理的请求码
        context.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);
        findViewById(R.id.btn_rerecord).setOnClickListener(this);
        findViewById(R.id.btn_use).setOnClickListener(this);
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        // Any click other than use, re-record included, finishes without setting a result, so the
        // caller sees RESULT_CANCELED.
        if (v.getId() == R.id.btn_use) {
            // Echoes back the same path the page was started with.
            setResult(RESULT_OK, new Intent().putExtra("path", getIntent().getStringExtra("path")));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops playback before super.onDestroy tears the page down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
