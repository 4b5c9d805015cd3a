/*
 * Shows one image of the preview pager. newInstance stores the url, local path, flags and an
 * optional fallback resource as arguments; initVariables reads them back, and initViews inflates
 * and positions the views. loadImageData then needs both of these: GIF urls get click listeners on
 * the ImageView and an animated Glide load, while other urls get a zoom attacher and a bitmap load
 * or the fallback resource. A ProgressInterceptor listener keyed by the url drives the sector
 * progress view during download.
 */
package net.cylalix.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.imageloader.RequestListener;
import net.cylalix.app.utils.FileUtil;
import net.cylalix.app.utils.FileUtils;
import net.cylalix.app.utils.MD5;
import net.cylalix.app.utils.ProgressInterceptor;
import net.cylalix.app.utils.StatusBarUtil;
import net.cylalix.app.utils.Utils;
import net.cylalix.app.widget.CostomPhtoViewAttacher;
import net.cylalix.app.widget.SectorProgressView;
import net.cylalix.app.widget.photoview.PhotoViewAttacher;

public class SpatialImagePreviewFragment extends BaseLazyFragment {
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;
	private SectorProgressView mProgressBar;
	private View root;
	private String filePath;
	private String localPath;
	private String fileExt;
	private String comFrom;
	/**
	 * Bundle.getInt gives 0 when the argument is absent. loadImageByImageLoader uses the fallback
	 * only when this is positive, so 0 means no fallback.
	 */
	private int defaultPic;
	private ImageView rightButton,downloadButton;
	private final MediaScannerConnection msc = null;
	/**
	 * useDefault is set when the fallback resource is shown, and then a long press does not open
	 * the save dialog.
	 */
	boolean useDefault,showMenu;
	String qrString;

	/**
	 * This overload stores no defaultPic, so the fragment reads it as 0.
	 */
	public static SpatialImagePreviewFragment newInstance(boolean showMenu,String filePath,String localPath,String fileExt,String comFrom) {
		SpatialImagePreviewFragment fragment = new SpatialImagePreviewFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("ShowMenu",showMenu);
		bundle.putString("url", filePath);
		bundle.putString("path", localPath);
		bundle.putString("fileExt", fileExt);
		bundle.putString("comFrom",comFrom);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static SpatialImagePreviewFragment newInstance(boolean showMenu,String filePath,String localPath, int defaultPic
	,String fileExt,String comFrom) {
		SpatialImagePreviewFragment fragment = new SpatialImagePreviewFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("ShowMenu",showMenu);
		bundle.putString("url", filePath);
		bundle.putString("path", localPath);
		bundle.putInt("defaultPic", defaultPic);
		bundle.putString("fileExt", fileExt);
		bundle.putString("comFrom",comFrom);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.spatial_image_preview_fragment, null);
		mImageView = v.findViewById(R.id.imgView);
		rightButton = v.findViewById(R.id.rightBtn);
		mProgressBar = v.findViewById(R.id.progressBar1);
		root = v.findViewById(R.id.FrameLayout1);
		downloadButton = v.findViewById(R.id.btn_download);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSaveDialog();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// Both buttons start hidden.
		downloadButton.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);

		// If the status bar height comes back as zero or less, the y20 dimension is used instead.
		// The top margin keeps the right button below the status bar, and the cast needs the
		// parent to supply MarginLayoutParams.
		int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
		if (statusBarHeight <= 0 ){
			statusBarHeight = getResources().getDimensionPixelOffset(R.dimen.y20);
		}
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rightButton.getLayoutParams();
		params.setMargins(0,statusBarHeight,0,0);
		rightButton.setLayoutParams(params);

		return v;
	}

    public static boolean isHttpUrl(String urls) {
        boolean isurl = false;
        // A full match against Android's WEB_URL pattern is enough. Otherwise the string counts
        // only if URLUtil sees an http or https scheme.
        if (Patterns.WEB_URL.matcher(urls).matches()) {
            isurl = true;
        }else{
            isurl=URLUtil.isHttpUrl(urls)||URLUtil.isHttpsUrl(urls);
        }
        return isurl;
    }


	@Override
	protected void initData() {
		loadImageData();
	}

	@Override
	public void initVariables(Bundle bundle) {
		filePath = bundle.getString("url");
		fileExt = bundle.getString("fileExt");
		localPath = bundle.getString("path");
		defaultPic = bundle.getInt("defaultPic");
		showMenu = bundle.getBoolean("ShowMenu");
		comFrom = bundle.getString("comFrom");
	}

	/**
	 * Each time the page becomes visible again, zoom and pan are reset. This only applies to
	 * non-GIF pages, because only they create mAttacher.
	 */
	@Override
	protected void onVisible() {
		super.onVisible();
		if(mImageView!=null&&mAttacher!=null){
			mAttacher.reset();
		}
	}

	private void loadImageData() {
		// A null or empty url loads nothing and registers no progress listener.
		if (TextUtils.isEmpty(filePath))
			return;

		// Progress updates are ignored once the activity is gone, and otherwise posted to the UI
		// thread because they change views.
		ProgressInterceptor.addListener(filePath, progress -> {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			getActivity().runOnUiThread(() -> {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(progress);
            });
		});

		// Any url containing ".gif", including in a query string, takes the GIF path; the endsWith
		// check adds nothing to contains.
		if (filePath.endsWith(".gif") || filePath.contains(".gif")) {
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			mImageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showSaveDialog();
					return true;

				}
			});
			loadImageByGlide();

		}else{
			// The attacher handles touch gestures on the image, so tap and long-press listeners go
			// on the attacher rather than the view.
			mAttacher = new CostomPhtoViewAttacher(mImageView,getActivity());
			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					if (null == getActivity() || getActivity().isFinishing()) {
						return;
					}
					getActivity().finish();
				}
			});

			mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// When the fallback resource is shown, a long press is still consumed but
					// opens no dialog.
					if(!useDefault){
						showSaveDialog();
					}
					return true;

				}
			});
			loadImageByImageLoader();
		}

	}

	/**
	 * Loads the url as an animated GIF straight into the ImageView, showing the progress view on
	 * start and hiding it on success or failure. A failure also shows a short toast.
	 */
	private void loadImageByGlide() {
		GlideLoader.with(getActivity())
				.load(filePath)
				.asGif()
				.diskCacheStrategy(3)
				.listener(new RequestListener() {
					@Override
					public void start(Object model) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public boolean onResourceReady(Object resource, Object model) {
						mProgressBar.setVisibility(View.GONE);
						return false;
					}

					@Override
					public boolean onLoadFailed(Exception e, Object model) {
						mProgressBar.setVisibility(View.GONE);
						Toast.makeText(getActivity(),"图片无法显示",Toast.LENGTH_SHORT).show();
						return super.onLoadFailed(e, model);
					}
				}).into(mImageView);
	}

	private void loadImageByImageLoader() {
		// A url of four characters or fewer, such as "x.jp", is shown as the fallback resource
		// when one was given. The Glide load is skipped.
		if (filePath.length() <= 4 && defaultPic > 0) {
			useDefault = true;
			mImageView.setImageResource(defaultPic);
			return;
		}

		// submit() is used instead of into(), so onResourceReady sets the image itself and then
		// calls mAttacher.update so the zoom fits the new image.
		GlideLoader.with(getActivity())
				.asBitmap()
				.load(filePath)
				.diskCacheStrategy(3)
				.listener(new RequestListener() {

					@Override
					public void start(Object model) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public boolean onLoadFailed(Exception e, Object model) {
						mProgressBar.setVisibility(View.GONE);
						Toast.makeText(getActivity(),"图片无法显示",Toast.LENGTH_SHORT).show();
                        return false;
					}

					@Override
					public boolean onResourceReady(Object resource, Object model) {
						mProgressBar.setVisibility(View.GONE);
						// If the activity is finishing, the result is dropped and the image view
						// is left unchanged.
						if (null == getActivity() || getActivity().isFinishing()) {
							return false;
						}
						// A result that is neither a Bitmap nor a Drawable leaves the image as it
						// was.
						if (resource instanceof Bitmap) {
							mImageView.setImageBitmap((Bitmap) resource);
						} else if (resource instanceof Drawable) {
							mImageView.setImageDrawable((Drawable) resource);
						}
						mAttacher.update();
						Utils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
						return false;
					}
				}).submit();
	}



	/**
	 * Builds a file path in the resources directory from the link's file name. The extension is
	 * appended only when the name does not already end with it. Example: name "a" with extension
	 * "png" gives ".../a.png", and name "a.png" stays as it is.
	 */
	private String getUrlPath(String link) {
		String houzhui = FileUtils.getFileExtension(link);
		String filename =FileUtils.getFileName(link);
		if((!TextUtils.isEmpty(houzhui)) && (!filename.endsWith("."+houzhui))){
			return FileUtil.getResourcesFilePath() + File.separator + filename+ "." + houzhui;
		}else {
			return FileUtil.getResourcesFilePath() + File.separator + filename;

		}


	}

	/**
	 * Names the file by the url's MD5, so the same url always maps to the same file. The suffix is
	 * ".gif" when the url ends with .gif and ".png" otherwise.
	 */
	private String getImageUrlPath(String imageurl) {
		String newName = "";
		if (imageurl.endsWith(".gif")) {
			newName = MD5.getMD5String(imageurl) + ".gif";
		} else {
			newName = MD5.getMD5String(imageurl) + ".png";
		}
		return FileUtil.BASEPATH + "/" + newName;
	}

	/**
	 * Shows a message dialog whose OK button dismisses it and reports the click to the analytics
	 * helper.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                    }
                });
		AlertDialog d = dialog.create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        dialog.show();

	}

	/**
	 * The activity calls this on the current page. root is set in initViews, so it only works once
	 * the view has been created.
	 */
	public void setBackgroundColor(final int color) {
		root.setBackgroundColor(color);
		Log.d("rowan", "root======" + color);

	}

	private void showSaveDialog() {

	}
}
