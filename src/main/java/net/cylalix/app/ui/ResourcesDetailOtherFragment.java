/*
 * Displays one resource's title, size and icon. When the resource has a non-empty HTML path, it
 * also loads that page into an embedded Tencent web view. newInstance stores the resource in the
 * arguments, onCreate reads it back, and onActivityCreated fills the views and sets up the web
 * view. While the page loads, a progress bar shows and gestures are ignored. Once progress reaches
 * 100, taps on the page reach the host activity's onAttacher and vertical drags hide its top and
 * bottom bars. Lifecycle callbacks are also reported to the Sensors analytics tracker.
 */
package net.cylalix.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.utils.WorkExtraUtil;

/**
 * Shows one resource's name, size and icon; when the resource has an HTML path it also shows that
 * page in an embedded web view whose taps and vertical drags are passed on to the hosting activity.
 */
public class ResourcesDetailOtherFragment extends Fragment implements View.OnTouchListener{

	ResourcesBean resourceInfo;

	private TextView tvFileName;

	private BaseActivity mActivity;
	private View mParentView;
	private JyUser mJyUser;

	private LinearLayout llnotsupport, llWebview;
	/**
	 * Gate for onTouch. It starts true, is cleared while a page is loading and is set again at
	 * progress 100, so gestures made mid-load are ignored.
	 */
	private boolean isOnTouch = true;

	/**
	 * Position of the last ACTION_DOWN, reset to 0 after each ACTION_UP; the up values hold only
	 * the latest release point.
	 */
	private float downX = 0, upX = 0;
	private float downY = 0, upY = 0;
	 
	private WebView mWebView;
	private ProgressBar mOpenLoadingBar;

	public ResourcesDetailOtherFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param resourceInfo
	 *            代表资源文件信息
	 * 
	 * @return A new instance of this fragment
	 */
	public static ResourcesDetailOtherFragment newInstance(
			ResourcesBean resourceInfo) {
		// The resource travels in the arguments bundle under the key resourceInfo, so it is
		// restored when the fragment is re-created.
		ResourcesDetailOtherFragment fragment = new ResourcesDetailOtherFragment();
		Bundle args = new Bundle();
		args.putSerializable("resourceInfo", resourceInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments resourceInfo stays null, and onActivityCreated reads it with no
			// null check, so this fragment must be built through newInstance.
			resourceInfo = (ResourcesBean) getArguments().getSerializable(
					"resourceInfo");
		}
	}

	/**
	 * Inflating with a null parent means the root's layout attributes are not turned into
	 * LayoutParams from the container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.resources_detail_other_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so getView() returns the inflated layout that every lookup
		// below depends on.
		mJyUser = EyuApplication.I.getJyUser();
		mActivity = (BaseActivity) getActivity();
		mParentView = getView();

		tvFileName = mParentView.findViewById(R.id.tv_name);

		if (!TextUtils.isEmpty(resourceInfo.getTitle())) {

			tvFileName.setText(resourceInfo.getTitle());
		} else {
			tvFileName.setText(resourceInfo.getTitle());
		}

		// The size label keeps the placeholder text unless the length is positive; e.g. a length
		// of 0 keeps the placeholder, while any positive length is formatted by
		// WorkExtraUtil.formetFileSize.
		String reSize = "未知大小";
		if (resourceInfo.getFileLength() > 0) {
			reSize = WorkExtraUtil.formetFileSize(resourceInfo.getFileLength());
		}
		((TextView) mParentView.findViewById(R.id.tv_size)).setText(reSize);
		 mParentView.findViewById(R.id.iv_icon).setBackgroundResource(resourceInfo.getResourceIcon());
 		llnotsupport = mParentView.findViewById(R.id.layout_type_other_notsupport);
		llWebview = mParentView.findViewById(R.id.layout_type_other_webview);

		// The web view is set up only for a non-null, non-empty HTML path. Otherwise mWebView and
		// mOpenLoadingBar stay null and the web view layout keeps the visibility its layout gives
		// it.
		if(resourceInfo.getHtml4Path()!=null && !resourceInfo.getHtml4Path().equals("")){
			llWebview.setVisibility(View.VISIBLE);
			mWebView = mParentView.findViewById(R.id.webview);
			mWebView.setVisibility(View.VISIBLE);
			mOpenLoadingBar = mParentView.findViewById(R.id.myProgressBar);

			// JavaScript, file and content access and DOM storage are enabled. Pinch zoom is
			// allowed but on-screen zoom buttons are hidden, and the wide viewport with overview
			// mode fits the page width to the screen.
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setAllowContentAccess(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setDisplayZoomControls(false);
			mWebView.getSettings().setSavePassword(false);
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			mWebView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the bar hides and gestures are re-enabled; any lower value shows the
					// bar if it is hidden, updates it and suspends gesture handling.
					if (newProgress == 100) {
						mOpenLoadingBar.setVisibility(View.INVISIBLE);
						isOnTouch = true;
					} else {
						if (View.INVISIBLE == mOpenLoadingBar.getVisibility()) {
							mOpenLoadingBar.setVisibility(View.VISIBLE);
						}
						mOpenLoadingBar.setProgress(newProgress);
						isOnTouch = false;
					}
					super.onProgressChanged(view, newProgress);
				}
			});
			mWebView.setOnTouchListener(this);
			mWebView.setWebViewClient(new WebViewClient() {
				// Every link is loaded into this same view; returning true tells the web view the
				// navigation has been handled here.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					mWebView.loadUrl(url);
					return true;
				}
			});
			mWebView.loadUrl(resourceInfo.getHtml4Path());
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Always returns false, so the web view still receives every event and scrolls or zooms as
	 * usual.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (isOnTouch) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				upX = event.getX();
				upY = event.getY();

				// A release within 20 px of the press on both axes counts as a tap: down (100,200)
				// and up (110,215) give 10 and 15, so onAttacher runs, while up at (130,200) does
				// not.
				if (Math.abs(upX - downX) < 20 && Math.abs(upY - downY) < 20) {
					if (mActivity instanceof ResourcesDetailDefaultActivity) {
						((ResourcesDetailDefaultActivity) mActivity)
								.onAttacher();
					}
				}
				// Clearing the press point means a MOVE arriving before the next DOWN is measured
				// from y = 0.
				downX = 0;
				downY = 0;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Vertical movement of more than 20 px from the press, up or down, hides the
				// activity's bars; this branch assumes the host is a
				// ResourcesDetailDefaultActivity.
				if (Math.abs(event.getY() - downY) > 20)// 计算竖直滑动距离
				{
					((ResourcesDetailDefaultActivity) mActivity)
							.invisibilityTopAndBottom();
				}

			}

		}
		return false;

	}

	/**
	 * This and the following lifecycle overrides pass the fragment's visibility changes to the
	 * Sensors analytics auto-tracking helper.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		FragmentTrackHelper.trackFragmentPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentTrackHelper.trackFragmentResume(this);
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
