/*
 * Plays a resource's video in a NiceVideoPlayer stretched to fill its parent. newInstance stores
 * the resource, and optionally a showRight flag, in the arguments; onCreate restores them.
 * onActivityCreated finds the player and starts playback only when a source looks available. With
 * showRight set, the player's expand button is routed to the host activity's right button.
 * Playback is suspended on pause and released on destroy through the shared
 * NiceVideoPlayerManager, and lifecycle events go to the analytics tracker.
 */
package net.cylalix.app.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;

import net.cylalix.app.eyu.R;
import net.cylalix.app.nicevideoplayer.NiceVideoPlayer;
import net.cylalix.app.nicevideoplayer.NiceVideoPlayerManager;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.utils.EmptyUtils;

/**
 * 视频播放
 */
public class ResourcesDetailVideoFragment extends Fragment {
	private final int curPageIndex = 1;
	private static final int PAGE_SIZE = 10;
	private final int totalPageCount = 0;

	private BaseActivity mActivity;

	NiceVideoPlayer mVideoPlayer;

	private final IntentFilter myIntentFilter = new IntentFilter(ResourcesDetailDefaultActivity.ACTION_COMMENT_SUCCESS);

	public static ResourcesDetailVideoFragment newInstance(ResourcesBean resourceInfo) {
		ResourcesDetailVideoFragment fragment = new ResourcesDetailVideoFragment();
		Bundle args = new Bundle();
		args.putSerializable("resourceInfo", resourceInfo);
		fragment.setArguments(args);
		return fragment;
	}

	boolean showRight = false;
	/**
	 * The one-argument overload omits showRight, so onCreate reads false and the expand button is
	 * left unwired.
	 */
	public static ResourcesDetailVideoFragment newInstance(ResourcesBean resourceInfo, boolean showRight) {
		ResourcesDetailVideoFragment fragment = new ResourcesDetailVideoFragment();
		Bundle args = new Bundle();
		args.putSerializable("resourceInfo", resourceInfo);
		args.putBoolean("showRight", showRight);
		fragment.setArguments(args);
		return fragment;
	}

	public ResourcesDetailVideoFragment() {
		// Required empty public constructor
	}

	ResourcesBean resourceInfo;
	public static boolean isProvinceRes = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			resourceInfo = (ResourcesBean) getArguments().getSerializable("resourceInfo");
			// getBoolean returns false when the key is absent.
			showRight = getArguments().getBoolean("showRight");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentTrackHelper.trackFragmentResume(this);
	}

    @Override
    public void onStop() {
		super.onStop();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.resources_detail_video_fragment_new, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before the player is touched, since mVideoPlayer is null until then.
		mActivity = (BaseActivity) getActivity();
		// 调用初始化方法
		initView();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
		mVideoPlayer.setLayoutParams(lp);
		// Playback starts only if the downloaded file exists, the trimmed resId begins with http,
		// or a preview URL is set. A resId with leading spaces before http still qualifies.
		// getDownLoadFilePath must not be null, since new File rejects a null path.
		File f = new File(resourceInfo.getDownLoadFilePath());
		if (f.exists()||(!TextUtils.isEmpty(resourceInfo.getResId()) && resourceInfo.getResId().trim().startsWith("http"))
				||EmptyUtils.isNotEmpty(resourceInfo.getPrevUrl()))
			initVideoAndPlay();

	}

	/**
	 * The player gets the playback URL, thumbnail and title, with null as the last argument,
	 * before start is called at the end.
	 */
	private void initVideoAndPlay() {
			mVideoPlayer
					.setUp(resourceInfo.getVideoPlayerUrl(), resourceInfo.getImageThumbnailUrl(), resourceInfo.getTitle(),null);
		if (showRight) {
			mVideoPlayer.setExpandBtnClick(new View.OnClickListener() {
				// The click reaches rightBtn only when the host is a
				// ResourcesDetailDefaultActivity; analytics click tracking runs either way.
				@Override
				public void onClick(View v) {
					if (mActivity instanceof ResourcesDetailDefaultActivity)
					{
						((ResourcesDetailDefaultActivity)mActivity).rightBtn.performClick();
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			// The back and right buttons are shown only in the showRight case.
			mVideoPlayer.showBackBtn().setShowRightButton(true);
			mVideoPlayer.setRightButtonVisible(true);
		}
		mVideoPlayer.start();

	}

	/**
	 * Valid only after onCreateView, because getView() is null before the view exists.
	 */
	private void initView() {
		mVideoPlayer = getView().findViewById(R.id.videoplayer);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing goes through the process-wide manager singleton rather than the mVideoPlayer
		// field.
		NiceVideoPlayerManager.instance().suspendNiceVideoPlayer();
		FragmentTrackHelper.trackFragmentPause(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released in onDestroy, not onDestroyView, so it outlives a view teardown
		// that keeps the fragment.
		NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
	}

}
