/*
 * A RelativeLayout that pairs a zoomable TouchImageView with a large ProgressBar and loads a
 * remote image into it. init adds the image view hidden and the progress bar shown. setUrl picks
 * Universal Image Loader options by whether the URL mentions ".webp", then loads the bitmap
 * asynchronously. Any success or failure callback shows the image view and hides the progress bar.
 * A loaded bitmap uses MATRIX scaling, while a failure or null bitmap shows a default icon
 * centered. getImageView exposes the inner view so callers can attach touch listeners.
 */
package net.cylalix.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.ArchivesUtil;
import net.cylalix.app.widget.TouchImageView;

public class UrlTouchImageView extends RelativeLayout {
	protected TouchImageView mImageView;

	protected ProgressBar mProgressBar;

	protected Context mContext;

	public UrlTouchImageView(Context ctx) {
		super(ctx);
		mContext = ctx;
		init();

	}

	public UrlTouchImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		init();

	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	/**
	 * Called from both constructors after mContext is set; the image is added before the progress
	 * bar, so the bar draws on top.
	 */
	protected void init() {
		mImageView = new TouchImageView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(params);
		addView(mImageView);
		// Stays hidden until a load callback makes it visible.
		mImageView.setVisibility(View.GONE);
		mProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The bar spans the width minus 30-pixel side margins, centered vertically.
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.setMargins(30, 0, 30, 0);
		mProgressBar.setLayoutParams(params1);
		mProgressBar.setIndeterminate(false);
		addView(mProgressBar);

	}

	public void setUrl(String url, boolean isWebp) {
		DisplayImageOptions options;
		// Matches ".webp" anywhere in the URL, for example "x.webp?w=200"; isWebp only affects
		// options in this branch.
		if (url.contains(".webp")) {
			options = ArchivesUtil.defaultOptions(isWebp);
		} else {
			options = ArchivesUtil.jpgORpngOptions();
		}
		ImageLoader.getInstance().loadImage(url, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Failure is routed to the completion handler with a null bitmap, so both
						// outcomes share the icon fallback and the visibility swap.
						onLoadingComplete(imageUri, view, null);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// When the load fails or reports success with no bitmap, a default icon is
						// shown centered rather than on the zoom matrix.
						if (loadedImage == null) {
							mImageView.setScaleType(ImageView.ScaleType.CENTER);
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(),
									R.drawable.icon_collection_default);
							mImageView.setImageBitmap(bitmap);
						} else {
							// MATRIX leaves positioning to TouchImageView's zoom matrix.
							mImageView.setScaleType(ImageView.ScaleType.MATRIX);
							mImageView.setImageBitmap(loadedImage);
						}
						// Only completion, success or failure, swaps visibility;
						// onLoadingCancelled does nothing, so the progress bar stays visible.
						mImageView.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Applies to the inner image, but a later load completion overrides it with CENTER or MATRIX.
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		mImageView.setScaleType(scaleType);
	}

}
