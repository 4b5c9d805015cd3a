/*
 * Opens the app's image, audio and video viewer screens from any Context and formats byte counts
 * for display. Each open method builds an Intent with extras that the target activity reads. The
 * two video variants that take a URL first check connectivity and show an offline toast instead of
 * launching. The ResourcesBean-only variant launches without that check. When the Context is an
 * Activity, two of the video variants replace the default enter transition with a fade-in.
 */
package net.cylalix.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.bean.ImagePackage;
import net.cylalix.app.eyu.R;
import net.cylalix.app.ui.AudioPlayActivity;
import net.cylalix.app.ui.SpatialImagePreviewActivity;
import net.cylalix.app.ui.VideoPlayerActivity;
import net.cylalix.app.upload.ResourcesBean;

public class WorkExtraUtil {

	public static void openPic(Context context, ImagePackage imagePackage,
			int pos) {
		SpatialImagePreviewActivity
				.launch(context, (ArrayList<String>) imagePackage.getUrls(),
						pos);
	}

	public static void openAudio(Context context, final String mp3Uri) {
		Intent intent = new Intent(context, AudioPlayActivity.class);
		intent.setAction("action_preview");
		intent.putExtra("filePath", mp3Uri);
		context.startActivity(intent);
	}

	/**
	 * Uses 1024-based units with two decimals. For example, 512 gives "512.00B", 1536 gives
	 * "1.50KB", and 0 gives "0KB".
	 */
	public static String formetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			fileSizeString = "0KB";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * Uses the same thresholds as formetFileSize but with integer division, so the size is
	 * truncated. For example, 1536 gives "1KB" and 1048575 gives "1023KB".
	 */
	public static String formatFileSizeNoPoint(long fileS) {
		String fileSizeString = "";
		if (fileS == 0) {
			fileSizeString = "0KB";
		} else if (fileS < 1024) {
			fileSizeString = fileS + "B";
		} else if (fileS < 1048576) {
			fileSizeString = (fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = (fileS / (1048576)) + "MB";
		} else {
			fileSizeString = (fileS / (1073741824)) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * 打开视频
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            远程url
	 */
	public static void openVideo(Context context, final String url,
			ResourcesBean resourcesBean) {

		// Connectivity is checked before any Intent is started, so with no network the player
		// never opens.
		int networkType = NetWorkUtil.networkType(context);
		List<String> videoUrlList = new ArrayList<String>();
		videoUrlList.add(url);
		// 没有网络提示
		if (networkType == NetWorkUtil.TYPE_NONE) {
			Toast.makeText(context, R.string.network_offline, Toast.LENGTH_LONG)
					.show();
			return;
		}

		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putStringArrayListExtra("videoUrlList",
				(ArrayList<String>) videoUrlList);
		intent.putExtra("resourcesBean", resourcesBean);

		context.startActivity(intent);
		// Only an Activity can override its transition; for other contexts the default animation
		// stays. The 0 means the exit side gets no animation.
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			activity.overridePendingTransition(
					R.anim.activity_image_fade_in, 0);
		}
	}

	/**
	 * Same flow as the three-argument variant, but it sends no resourcesBean extra and keeps the
	 * default transition.
	 */
	public static void openVideo(Context context, final String url) {

		int networkType = NetWorkUtil.networkType(context);
		List<String> videoUrlList = new ArrayList<String>();
		videoUrlList.add(url);
		// 没有网络提示
		if (networkType == NetWorkUtil.TYPE_NONE) {
			Toast.makeText(context, R.string.network_offline, Toast.LENGTH_LONG)
					.show();
			return;
		}

		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putStringArrayListExtra("videoUrlList",
				(ArrayList<String>) videoUrlList);
		context.startActivity(intent);

	}

	/**
	 * This variant has no connectivity check. If the player URL is empty, videoUrlList is sent
	 * empty instead of holding an empty entry.
	 */
	public static void openVideo(final Context context,
			ResourcesBean resourcesBean) {

		List<String> videoUrlList = new ArrayList<String>();
		if (!EmptyUtils.isEmpty(resourcesBean.getVideoPlayerUrl())) {
			videoUrlList.add(resourcesBean.getVideoPlayerUrl());
		}
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putStringArrayListExtra("videoUrlList",
				(ArrayList<String>) videoUrlList);
		intent.putExtra("resourcesBean", resourcesBean);
		context.startActivity(intent);
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			activity.overridePendingTransition(
					R.anim.activity_image_fade_in, 0);
		}

	}
}
