/*
 * Pages a list of image URL strings as full-screen UrlTouchImageView pages and lets the user save
 * one to shared storage. A tap on a page finishes the hosting Activity, unless the save dialog is
 * open. A long press opens that dialog, whose save entry calls savePicture with the page's URL.
 * savePicture loads the image, writes it as a JPEG under FileUtil.BASEPATH with a timestamp name,
 * then asks the media scanner to index the file. isDialogShow is the state shared between the
 * dialog and the tap handler.
 */
package net.cylalix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.FileUtil;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.UIHelper;
import net.cylalix.app.utils.log.Log;
import net.cylalix.app.widget.BasePagerAdapter;
import net.cylalix.app.widget.GalleryViewPager;
import net.cylalix.app.widget.NiftyDialogBuilder;

public class UrlPagerAdapter extends BasePagerAdapter {

	/**
	 * Set true when the save dialog opens and false on its dismiss, so a tap while the dialog is
	 * up does not finish the Activity.
	 */
	private boolean isDialogShow = false;
    private final Context context;
	private final boolean isWebp;
	public UrlPagerAdapter(Context context, List<String> resources, boolean isWebp) {
		super(context, resources);
		this.isWebp = isWebp;
		this.context = context;
	}

	/**
	 * Casts assume the pager is a GalleryViewPager and each page a UrlTouchImageView; the current
	 * page's TouchImageView is published to the pager.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object)
				.getImageView();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		UrlTouchImageView iView = new UrlTouchImageView(mContext);
		String originalUrl = mResources.get(position);
		iView.setUrl(mResources.get(position) , isWebp);
		try {
			// Percent-decodes the URL, for example "a%20b.jpg" becomes "a b.jpg"; if decoding
			// throws, the raw string is kept.
			originalUrl = URLDecoder.decode(originalUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		iView.setUrl(originalUrl, isWebp);
		iView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Index 0 inserts the page beneath any existing children of the pager.
		collection.addView(iView, 0);
		iView.getImageView().setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Log.i("nnn", "onlongclick");
						// Saving uses the undecoded URL from mResources, not the decoded one
						// displayed.
						showSaveDialog(mResources.get(position));
						return true;
					}
				});
		iView.getImageView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					if(!isDialogShow) {
						((Activity)(context)).finish();
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		return iView;
	}

	private void showSaveDialog(final String url) {
		// The flag is raised before the dialog is built and only the dismiss listener lowers it.
		isDialogShow = true;
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(context);
		dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				isDialogShow = false;
			}
		});
		final View view = LayoutInflater.from(context).inflate(
				R.layout.msg_savepic_dialog_view, null);
		TextView savePicTv = view
				.findViewById(R.id.savepic_tv);
		savePicTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				// Dismisses first so the dialog is gone before saving starts; the layout was
				// inflated from context, so this cast requires context to be an Activity.
				savePicture(url, (Activity) view.getContext());
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		dialogBuilder.setCustomView(view);
		dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null)
				.show();
	}
	
	public static void savePicture(String originalUrl, final Activity activity) {
		savePicture(originalUrl, null, activity);
	}
	
	/**
	 * Shared by every save: each scan replaces it, and the callbacks read this field rather than a
	 * local copy, so they act on whichever connection was assigned last.
	 */
	public static MediaScannerConnection msc;
	
	public static void savePicture(String originalUrl, String suffix, final Activity activity) {
		// A null or empty suffix becomes ".jpg"; the suffix only changes the file name, since the
		// bytes are always JPEG-compressed.
		final String finalSuffix = EmptyUtils.isEmpty(suffix) ? ".jpg" : suffix;
		ImageLoader.getInstance().loadImage(originalUrl,
				EyuApplication.defaultOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The progress dialog appears only when an activity is given, while the
						// dismiss calls below run either way.
						if (activity != null)
							UIHelper.showDialog(activity, "正在保存...");
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						UIHelper.dismissdialog();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						UIHelper.dismissdialog();
						final String photo_name_path;
						try {
							String dirPath = FileUtil.BASEPATH + "/";
							File file = new File(dirPath);
							if (!file.exists()) {
								file.mkdirs();
							}

							// Names the file from local time plus the suffix; two saves in the
							// same second get the same name, and the second write replaces the
							// first.
							CharSequence photo_name = DateFormat.format(
									"yyyy-MM-dd HH.mm.ss",
									System.currentTimeMillis()).toString()
									+ finalSuffix;
							photo_name_path = dirPath + photo_name;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						try (FileOutputStream outputStream = new FileOutputStream(
									photo_name_path)) {

							// Quality 100; the toast appears only after compressing and flushing
							// succeed, and a write failure is logged and returns before any scan.
							loadedImage.compress(Bitmap.CompressFormat.JPEG,
									100, outputStream);

							outputStream.flush();
							outputStream.close();

							ToastUtil.showToast("已保存到相册");
						} catch (Exception e) {
							try {
								Log.i("eee", e.toString());
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							return;
						}

						try {
							// 刷新相册
							Uri localUri = Uri.parse("file://" + photo_name_path);
							// Requests indexing twice: once by the scan-file broadcast and once
							// through a MediaScannerConnection.
							Intent localIntent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									localUri);
							EyuApplication.I.getApplicationContext().sendBroadcast(
									localIntent);
							// On connect the file is scanned as image/jpeg, and the connection
							// disconnects when that scan completes.
							msc = new MediaScannerConnection(EyuApplication.I.getApplicationContext(),
									new MediaScannerConnection.MediaScannerConnectionClient() {
										public void onMediaScannerConnected() {
											msc.scanFile(photo_name_path,
													"image/jpeg");
										}

										public void onScanCompleted(
												String packageName, Uri uri) {
											msc.disconnect();
										}
									});
							msc.connect();
						} catch (Exception e) {
							try {
								e.printStackTrace();
								Log.i("eee", e.toString());
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}
}
