/*
 * Previews a resource by loading its URL in a Tencent web view. It requires the host to be a
 * ResourcesDetailDefaultActivity, whose title text and bars it drives. newInstance stores the
 * resource in the arguments, onCreate restores it, and onActivityCreated reads the screen size,
 * configures the web view and calls openFile. The chrome client writes the title and toggles
 * isOnTouch with load progress, and onTouch uses that flag to turn taps and downward drags into
 * calls on the activity. Every pause reloads the page.
 */
package net.cylalix.app.ui;

import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.log.Log;

/**
 * 预览
 *
 */
public class ResourcesDetailPreviewFragment extends Fragment implements View.OnTouchListener {


private JyUser mJyUser;
/**
 * The resource is carried in the arguments under resourceInfo, and onCreate reads it back from
 * there.
 */
public static ResourcesDetailPreviewFragment newInstance(ResourcesBean resourceInfo) {
	ResourcesDetailPreviewFragment fragment = new ResourcesDetailPreviewFragment();
	Bundle args = new Bundle();
	args.putSerializable("resourceInfo", resourceInfo);
	fragment.setArguments(args);
	return fragment;
}

public ResourcesDetailPreviewFragment() {
	// Required empty public constructor
}

ResourcesBean resourceInfo;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	if (getArguments() != null) {
		// resourceInfo stays null without arguments, and the title callback and openFile both
		// dereference it.
		resourceInfo = (ResourcesBean)getArguments().getSerializable("resourceInfo");
	}
}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.netdisk_resource_detail_preview_fragment, null);
	}
	
	
	private WebView mWebView;
	private ResourcesDetailDefaultActivity mActivity;
	private ProgressBar mOpenLoadingBar;
	/**
	 * openFile subtracts these from the screen width and height in pixels.
	 */
	private static final int MAX_WIDTH = 320;
	private static final int MAX_HEIGH = 640-10;
	private View mParentView;
	private int mScreenHeigh;
	private int mScreenWidth;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mJyUser = EyuApplication.I.getJyUser();
		// The cast fails unless the host is a ResourcesDetailDefaultActivity; the screen size
		// comes from the default display's metrics in pixels.
		mActivity =  ((ResourcesDetailDefaultActivity)getActivity());
		mParentView = getView();
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		mScreenWidth = dm.widthPixels;
		
		mScreenHeigh = dm.heightPixels;
		
		mWebView = mParentView.findViewById(R.id.webview);
		mOpenLoadingBar = mParentView.findViewById(R.id.myProgressBar);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setOnTouchListener(this);
		mWebView.setWebChromeClient(new WebChromeClient(){
			// The activity title shows the resource's own title, falling back to the page title
			// only when the resource title is empty.
			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				super.onReceivedTitle(view, title);
				String resourceName = resourceInfo.getTitle();
				mActivity.tvTitle.setText(EmptyUtils.isEmpty(resourceName)?title:resourceName);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d("T9","newProgress = " +newProgress );
				// At 100 the bar hides and gestures resume; below 100 the bar is shown and updated
				// and gestures are ignored.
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
		mWebView.setWebViewClient(new WebViewClient(){
			// Only URLs starting with http or www are loaded here; returning false for anything
			// else leaves the navigation to the web view's default handling.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http") || url.startsWith("www")) {
					mWebView.loadUrl(url);
					return true;
				}
				return false;
			}
			 // Any certificate error cancels the request instead of proceeding.
			 public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				 handler.cancel();
			 }
		} );
		
		openFile();
		
	}
	
	/**
	 * Shrinks each screen dimension by its margin only when the result stays positive: 1080x1920
	 * becomes 760x1290, while a 300 px width stays 300. It overwrites the fields, so a second call
	 * would subtract again. The log records the URL with playWidth and playHeight appended, and
	 * the web view and JSHookAop.loadUrl receive resourceInfo.getUrl().
	 */
	private void openFile() {
		int w = mScreenWidth-MAX_WIDTH;
		int h = mScreenHeigh-MAX_HEIGH;
		if(w>0)mScreenWidth = w;
		if(h>0)mScreenHeigh = h;
		String url = resourceInfo.getUrl() + "&playWidth=" + mScreenWidth + "&playHeight=" + mScreenHeigh;
		Log.d("ResourcesDetailPreview", "newUrl:"+url);
		String htmlStr = resourceInfo.getUrl();
		mWebView.loadUrl(htmlStr);
		JSHookAop.loadUrl(mWebView, htmlStr);
	}
	
	@Override
	public void onPause() {
		// The reload is issued before super.onPause on every pause of the fragment.
		mWebView.reload();
		super.onPause();
		FragmentTrackHelper.trackFragmentPause(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	/**
	 * Gesture gate driven by load progress, and the press coordinates it measures from; the press
	 * point returns to 0 after each release.
	 */
	private boolean isOnTouch = true;
	private float downX = 0, upX = 0;
	private float downY = 0, upY = 0;
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (isOnTouch) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				upX = event.getX();
				upY = event.getY();

				// A release within 20 px of the press on both axes is a tap: press (50,50) and
				// release (60,65) calls onAttacher.
				if (Math.abs(upX - downX) < 20 && Math.abs(upY - downY) < 20) {
					if (mActivity instanceof ResourcesDetailDefaultActivity) {
						mActivity.onAttacher();
					}
				}
				downX = 0;
				downY = 0;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Only a downward drag counts: press at y 200 and move to 230 hides the bars,
				// while a move to 170 does not.
				if (event.getY() - downY > 20)// 计算向下滑动距离
				{
					mActivity.invisibilityTopAndBottom();
				}

			}

		}
		return false;

	}

	/**
	 * Lifecycle changes here and below are forwarded to the Sensors analytics auto-tracking
	 * helper.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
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
