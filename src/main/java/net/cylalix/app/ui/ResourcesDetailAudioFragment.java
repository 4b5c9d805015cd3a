/*
 * Plays one audio resource passed in through the fragment arguments, using two players. When the
 * activity is created, the embedded NiceVideoPlayer is shown and started with a local file if the
 * download path exists, or otherwise with a remote address. The music and comment panes are hidden
 * at the same time. Separately, the play button drives AudioMediaManager: its callbacks move
 * playerState between normal, playing and paused, and a Timer ticking every 300 ms pushes position
 * and duration to the seek bar and time labels on the UI thread. Teardown cancels the timer,
 * releases the audio player and unbinds views, while onStop and onDestroy suspend and then release
 * the video player.
 */
package net.cylalix.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.cylalix.app.audio.AudioMediaManager;
import net.cylalix.app.audio.IAudioMediaListener;
import net.cylalix.app.eyu.R;
import net.cylalix.app.nicevideoplayer.NiceVideoPlayer;
import net.cylalix.app.nicevideoplayer.NiceVideoPlayerManager;
import net.cylalix.app.recast.RxBaseFragment;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.utils.TimeUtils;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.log.Log;

public class ResourcesDetailAudioFragment extends RxBaseFragment implements
		IAudioMediaListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * NORMAL means nothing is prepared, so the next play tap loads the source again; PAUSE means a
	 * tap resumes the prepared player; PLAYING lets timer ticks and user seeks take effect.
	 */
	static final int STATE_NORMAL = 0;
	static final int STATE_PLAYING = 1;
	static final int STATE_PAUSE = 2;
	int playerState = STATE_NORMAL;

	ResourcesBean resourceInfo;
	/**
	 * When true, initViews makes the player's expand button forward a click to the host activity's
	 * rightBtn view.
	 */
	boolean showRight = false;

	@BindView(R.id.play_btn)
	ImageView playBtn;
	@BindView(R.id.current)
	TextView currentTimeTv;
	@BindView(R.id.progress)
	SeekBar progressSb;
	@BindView(R.id.total)
	TextView totalTimeTv;
	@BindView(R.id.bottom_control)
	LinearLayout bottomControlLL;
	@BindView(R.id.ll_comment)
	FrameLayout llComment;
	@BindView(R.id.ll_music)
	FrameLayout llMusic;
	@BindView(R.id.niceVideoPlayer)
	 NiceVideoPlayer niceVideoPlayer;
	Unbinder unbinder;
	private ResourcesDetailDefaultActivity mActivity;

	/**
	 * Without a showRight entry in the arguments, getBoolean returns false, so this form never
	 * shows the right button.
	 */
	public static ResourcesDetailAudioFragment newInstance(ResourcesBean resourceInfo) {
		ResourcesDetailAudioFragment fragment = new ResourcesDetailAudioFragment();
		Bundle args = new Bundle();
		args.putSerializable("resourceInfo", resourceInfo);
		fragment.setArguments(args);
		return fragment;
	}

	public static ResourcesDetailAudioFragment newInstance(ResourcesBean resourceInfo,boolean showRight) {
		ResourcesDetailAudioFragment fragment = new ResourcesDetailAudioFragment();
		Bundle args = new Bundle();
		args.putSerializable("resourceInfo", resourceInfo);
		args.putBoolean("showRight", showRight);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// resourceInfo is dereferenced unconditionally in initViews, so the fragment must be built
		// through newInstance for playback to start.
		if (getArguments() != null) {
			resourceInfo = (ResourcesBean) getArguments().getSerializable(
					"resourceInfo");
			showRight = getArguments().getBoolean("showRight");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.resources_detail_audio_fragment_new,
				container, false);
		// The Unbinder is kept so that onDestroyView can clear every bound field and listener.
		unbinder=ButterKnife.bind(this,view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews runs here rather than in onCreateView because it casts getActivity() to the
		// host type and calls setTopGone on it.
		initViews();

	}

	@Override
	public void onDestroyView() {
		// The timer is stopped before the views are unbound; a tick already under way finds the
		// views null and leaves them alone.
		cancelProgressTimer();
		super.onDestroyView();
		// The audio player is released before the views are unbound, so no callback from it
		// arrives after the fields are cleared.
		AudioMediaManager.instance().releaseMediaPlayer();
		unbinder.unbind();
	}

	@Override
	public void onProgressChanged() {
	}

	private void initViews() {
		// The host must be a ResourcesDetailDefaultActivity, or this cast throws
		// ClassCastException.
		mActivity = (ResourcesDetailDefaultActivity) getActivity();
		niceVideoPlayer.setVisibility(View.VISIBLE);
		llMusic.setVisibility(View.GONE);
		llComment.setVisibility(View.GONE);
		progressSb.setOnSeekBarChangeListener(this);
		// The player gets the source chosen by getPlayUrl plus a map of title and author for its
		// display, then starts immediately.
		niceVideoPlayer.setUp(getPlayUrl(), "", "", null, getNameAndAutor(), true);
		niceVideoPlayer.start();
		if (showRight) {
			niceVideoPlayer.setExpandBtnClick(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mActivity.findViewById(R.id.rightBtn).performClick();
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
			niceVideoPlayer.setShowRightButton(true);
		}
		mActivity.setTopGone();
	}

	/**
	 * A downloaded file wins; otherwise a resId that begins with "http" after trimming is used as
	 * is (untrimmed), and any other resId means downUrl is used instead.
	 */
	private String getPlayUrl() {
		File file = new File((resourceInfo.getDownLoadFilePath()));
		String path = "";
		if (file.exists()) {
			path = file.getAbsolutePath();
		} else {
			if (!resourceInfo.getResId().trim().startsWith("http")) {
				path = resourceInfo.getDownUrl();
			} else {
				path = resourceInfo.getResId();
			}
		}
		return path;
	}

	private HashMap<String, String> getNameAndAutor() {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("name", resourceInfo.getTitle());
		hashMap.put("author", resourceInfo.getUserName());
		return hashMap;
	}

	/**
	 * Picks the source the same way as getPlayUrl, but shows the loading dialog only for a remote
	 * source; onPrepared or onError dismisses it.
	 */
	private void startPlayerMusic() {
		String path = "";
		File file = new File((resourceInfo.getDownLoadFilePath()));
		if (file.exists()) {
			path = file.getAbsolutePath();
		} else {
			showLoadingDialog();
			if (!resourceInfo.getResId().trim().startsWith("http")) {
				path = resourceInfo.getDownUrl();
			} else {
				path = resourceInfo.getResId();
			}
		}
		Log.d(TAG, "path:" + path);
		AudioMediaManager.instance().startAudioPlayer(path, this, false);
	}

	@OnClick(R.id.play_btn)
	public void onViewClicked() {
		// Pausing does not stop the timer; ticks keep firing but do nothing until playerState is
		// PLAYING again.
		if (playerState == STATE_PLAYING) {
			AudioMediaManager.instance().pausePlayer();
			onPlayerPause();
		} else if (playerState == STATE_PAUSE) {
			AudioMediaManager.instance().startPlayer();
			playerState = STATE_PLAYING;
		} else {
			// Used both on first use and after completion or error, since those reset playerState
			// to NORMAL.
			startPlayerMusic();
		}

	}
	boolean touchingProgressBar = false;

	@OnTouch(R.id.progress)
	public boolean onViewTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchingProgressBar = true;
				cancelProgressTimer();
				break;
			case MotionEvent.ACTION_UP:
				touchingProgressBar = false;
				startProgressTimer();
				break;
		}
		return false;
	}

	@Override
	public void onPrepared() {
		dismissLoadingDialog();
		// The duration is written once as mm:ss here; the timer later overwrites the label using
		// stringForTime.
		int duration = AudioMediaManager.instance().getDuration();
		if (duration>0) {
			SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
			String date = TimeUtils.millis2String(duration, formatter);
			totalTimeTv.setText(date);
		}
		playerState = STATE_PLAYING;
		startProgressTimer();
	}

	@Override
	public void onBufferingUpdate(int percent) {

	}

	@Override
	public void onCompletion() {
		Log.d(TAG, "onCompletion");
		playerState = STATE_NORMAL;
		cancelProgressTimer();
	}

	@Override
	public void onError(int what, int extra) {
		Log.d(TAG, "onError:" + what);
		dismissLoadingDialog();
		playerState = STATE_NORMAL;
		ToastUtil.showToast("播放失败");
		cancelProgressTimer();
	}

	@Override
	public void onInfo(int what, int extra) {

	}

	public void onPlayerPause() {
		playerState = STATE_PAUSE;
	}

	/**
	 * Converts position to a percentage: position 45000 ms of duration 180000 ms gives 25; a zero
	 * duration gives progress 0 instead of dividing by zero.
	 */
	private void setProgressAndTimeFromTimer() {
		int position = AudioMediaManager.instance().getCurrentPosition();
		int duration = AudioMediaManager.instance().getDuration();
		if (duration==0) {
			setProgressAndTime(0,position,duration);
		}else {
			int progress =position * 100 / duration;
			setProgressAndTime(progress,position,duration);
		}
	}

	private void setProgressAndTime(int progress, int position, int duration) {
		// 进度
		if (!touchingProgressBar){
			progressSb.setProgress(progress);
		}
		Log.d(TAG, "setProgressAndTime:" + progress);
		currentTimeTv.setText(stringForTime(position));
		totalTimeTv.setText(stringForTime(duration));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 调整进度
		if (fromUser && playerState == STATE_PLAYING) {
			int seekPosition = AudioMediaManager.instance().getDuration() * progress / 100;
			AudioMediaManager.instance().seekTo(seekPosition);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "onStartTrackingTouch");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "onStopTrackingTouch");
		SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
	}

	ProgressTimerTask mProgressTimerTask;
	Timer UPDATE_PROGRESS_TIMER;

	public void startProgressTimer() {
		// Cancelling first keeps at most one timer alive; the task fires at once and then every
		// 300 ms on the Timer's own thread.
		cancelProgressTimer();
		Log.d(TAG, "startProgressTimer");
		UPDATE_PROGRESS_TIMER = new Timer();
		mProgressTimerTask = new ProgressTimerTask();
		UPDATE_PROGRESS_TIMER.schedule(mProgressTimerTask, 0, 300);
	}

	public void cancelProgressTimer() {
		Log.d(TAG, "cancelProgressTimer");
		// Both references are nulled, so extra calls are harmless and the next start builds a
		// fresh Timer.
		if (UPDATE_PROGRESS_TIMER != null) {
			UPDATE_PROGRESS_TIMER.cancel();
			UPDATE_PROGRESS_TIMER = null;
		}
		if (mProgressTimerTask != null) {
			mProgressTimerTask.cancel();
			mProgressTimerTask = null;
		}
	}

	public static String stringForTime(int timeMs) {
		// Values at or below zero or of a day or more print as 00:00; 65000 ms prints 01:05 and
		// 3725000 ms prints 1:02:05.
		if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
			return "00:00";
		}
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		StringBuilder stringBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	public class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			// getActivity() is null once the fragment is detached, and the views are null once
			// unbound: a tick then leaves them alone.
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			// Bar and labels may only be touched on the UI thread, so each tick posts its work
			// there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing() && progressSb != null) {
						// playerState is read on the UI thread, where the click handler and player
						// callbacks also change it.
						if (playerState == STATE_PLAYING) {
							setProgressAndTimeFromTimer();
						}
					}
				}
			});
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		// Playback is suspended when the fragment leaves the screen, and it is released only in
		// onDestroy.
		NiceVideoPlayerManager.instance().suspendNiceVideoPlayer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 在退出的时候一定要记着释放
		NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
	}
}
