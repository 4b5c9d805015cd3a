/*
 * Holds the upload module's shared codes for resource formats, edit modes and resource types and
 * subtypes, and maps a file extension to one of those format codes or to a drawable icon. It also
 * launches the picture and video pickers: the text-book and net-disk variants fire and forget with
 * startActivity, while the openSelectedVideoChoose overloads use startActivityForResult so the
 * caller's Activity gets the picked result back under its request code. Every picker is given a
 * "limit" extra, and the video recorder paths add length and size caps.
 */
package net.cylalix.app.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import net.cylalix.app.eyu.R;
import net.cylalix.app.ui.VideoChooseActivity;
import net.cylalix.app.ui.VideoRecordActivity;

public class Resources {
	// start: 资源格式
	public final static String FORMAT_URL = "0";// 0:url FMT01:文档(doc，ppt，pdf，txt)
												// FMT02:图片 FMT03:音频 FMT04:视频
												// FMT05:动画 FMT06:其它 FMT07:压缩包
	public final static String FORMAT_OFFICE = "FMT01";// 文档
	public final static String FORMAT_IMAGE = "FMT02";
	public final static String FORMAT_AUDIO = "FMT03";
	public final static String FORMAT_VIDEO = "FMT04";
	public final static String FORMAT_ANIMATION = "FMT05";
	public final static String FORMAT_OTHER = "FMT06";
	public final static String FORMAT_ZIP = "FMT07";// 压缩包
	// end

	public final static int EDIT_NO = 0;// 不可以编辑
	public final static int EDIT_LABEL = 1;// 可以查看标签

	// 资源 type
	public final static int RESOURCE_TYPR_NETDISK = 0;// 网盘
	public final static int RESOURCE_TYPR_MY_TEXTBOOK = 1;// 校本资源
	public final static int RESOURCE_TYPR_SHARE = 2;// 资源共享
	public final static int RESOURCE_TYPR_BOUTIQUE = 3;// 精品课资源
	public final static int RESOURCE_TYPR_PROVINCIAL = 4;// 优质资源
	public final static int RESOURCE_TYPE_OTHER = 6;// 非资源平台最新资源
	public final static int RESOURCE_TYPE_CIRCLE = 7;// 云空间
	public final static int RESOURCE_TYPE_GROUPCHAT = 8;// 群聊
	public final static int RESOURCE_TYPE_WEBVIEW = 9;// webview
	// 资源 subType
	public final static int SUB_TYPR_RECENT = 0;// 最新
	public final static int SUB_TYPR_MY_RESOURCE = 1;// 我的资源

	/**
	 * Returns the title followed by a collect-tag image. For "Math" the text is "Math  " (len 6),
	 * and the span covers only index 5, so the last space is drawn as the image and the first one
	 * keeps a gap. A null title becomes "null  " through string concatenation.
	 */
	public static CharSequence addCollectTag(Context context, String title) {
		ImageSpan imageSpan = new ImageSpan(context, R.drawable.collect_tag,
				ImageSpan.ALIGN_BASELINE);// 将图片和标签联系到一起
		String text = title + "  ";
		int len = text.length();// 记录大小
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(imageSpan, len - 1, len,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 设置最后一个为标签
		// subSequence over the full length returns a copy that still carries the image span.
		return spannableString.subSequence(0, len);
	}

	/**
	 * Returns one of the FORMAT_ codes, or "" for null or unknown input. It takes either a bare
	 * extension or a whole file name, lower-cased first, so "Report.DOCX" gives "docx" and then
	 * FMT01.
	 */
	public static String getFormatByFileExt(String ext) {
		if (null == ext) {
			return "";
		}
		ext = ext.toLowerCase();
		// Only the text after the last dot is kept. ".pdf" gives "pdf", but "a." gives "a",
		// because split drops trailing empty strings, and so the result is "".
		if (ext.contains(".")) {
			String[] split = ext.split("\\.");
			ext = split[split.length - 1];
		}
		// Word, PowerPoint and Excel files, along with pdf and txt further down, all share
		// FORMAT_OFFICE.
		if (ext.equals("doc") || ext.equals("docx") || ext.equals("ppt")
				|| ext.equals("pptx") || ext.equals("xls")
				|| ext.equals("xlsx")) {
			return FORMAT_OFFICE;
		} else if (ext.equals("mp3")) {
			return FORMAT_AUDIO;
		} else if (ext.equals("mp4") || ext.equals("avi")) {
			return FORMAT_VIDEO;
		} else if (ext.equals("pdf")) {
			return FORMAT_OFFICE;
		} else if (ext.equals("png") || ext.equals("bmp") || ext.equals("gif")
				|| ext.equals("jpg") || ext.equals("jpeg")
				|| ext.equals("image")) {
			return FORMAT_IMAGE;
		} else if (ext.equals("txt")) {
			return FORMAT_OFFICE;
		} else if (ext.equals("html")) {
			return FORMAT_URL;
		} else if (ext.equals("url")) {
			return FORMAT_URL;
		} else if (ext.equals("zip")) {
			return FORMAT_ZIP;
		}
		return "";
	}

	/**
	 * Unlike getFormatByFileExt, this does not strip a file name: "file.pdf" falls through to the
	 * generic icon. It expects the bare extension, in any case. Here "tir" has its own courseware
	 * icon, even though it has no format code.
	 */
	public static int getResourceIcon(String ext) {
		if (ext == null) {
			return R.drawable.icon_work_extra_other;
		}
		ext = ext.toLowerCase();
		if (ext.equals("doc") || ext.equals("docx")) {
			return R.drawable.guidance_icon_doc;
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			return R.drawable.icon_work_extra_ppt;
		} else if (ext.equals("xls") || ext.equals("xlsx")) {
			return R.drawable.icon_work_extra_xls;
		} else if (ext.equals("mp3")) {
			return R.drawable.icon_work_extra_audio;
		} else if (ext.equals("mp4") || ext.equals("avi")) {
			return R.drawable.icon_work_extra_video;
		} else if (ext.equals("pdf")) {
			return R.drawable.icon_work_extra_pdf;
		} else if (ext.equals("png") || ext.equals("bmp") || ext.equals("gif")
				|| ext.equals("jpg") || ext.equals("jpeg")
				|| ext.equals("image")) {
			return R.drawable.icon_work_extra_image;
		} else if (ext.equals("txt")) {
			return R.drawable.icon_work_extra_txt;
		} else if (ext.equals("html")) {
			return R.drawable.icon_work_extra_html;
		} else if (ext.equals("tir")) {
			return R.drawable.icon_work_extra_courseware;
		} else if (ext.equals("url")) {
			return R.drawable.icon_work_extra_link;
		} else if (ext.equals("zip")) {
			return R.drawable.icon_work_extra_zip;
		} else {
			return R.drawable.icon_work_extra_other;
		}
	}

	/**
	 * 打开相册多选页面
	 * 
	 * @param context
	 */
	public static void openCustomGalleryFromTextbookRes(Context context,
			String userId, String courseChapterId, String courseChapterName) {
		// This is an implicit intent built from an action string only, so the system picks
		// whichever activity declares that action. The image picker is capped at 9 selections.
		Intent intent = new Intent(
				"net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG_jiaxiaobang");
		// 最大可选择图片数量
		intent.putExtra("limit", 9);
		intent.putExtra("UserId", userId);
		intent.putExtra("courseChapterIdcourseChapterId", courseChapterId);
		intent.putExtra("courseChapterName", courseChapterName);
		context.startActivity(intent);

	}

	/**
	 * 打开视频选择页面
	 * 
	 * @param context
	 */
	public static void openVideoChooseFromTextbookRes(Context context,
			String userId, String courseChapterId, String courseChapterName) {
		// Here the activity class is named explicitly, and the action is set as well so the
		// chooser can tell this text-book upload flow apart from the others.
		Intent intent = new Intent(context, VideoChooseActivity.class);
		intent.setAction("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_JIAXIAOBANG_jiaxiaobang");
		intent.putExtra("limit", 9);
		intent.putExtra("UserId", userId);
		intent.putExtra("courseChapterId", courseChapterId);
		intent.putExtra("courseChapterName", courseChapterName);
		context.startActivity(intent);
	}

	public static void openCustomGalleryFromNetdiskRes(Context context,
			String userId, String parentCatalogId) {
		// This is the net-disk counterpart of the text-book gallery picker. It passes the target
		// folder as parentCatalogId instead of chapter data.
		Intent intent = new Intent(
				"net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG_jiaxiaobang");
		intent.putExtra("limit", 9);
		intent.putExtra("UserId", userId);
		intent.putExtra("parentCatalogId", parentCatalogId);
		context.startActivity(intent);

	}

	/**
	 * 打开视频选择
	 * 
	 * @param context
	 */
	public static void openVideoChooseFromNetdiskRes(Context context,
			String userId, String parentCatalogId) {
		Intent intent = new Intent(context, VideoRecordActivity.class);
		intent.setAction("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG_jiaxiaobang");
		intent.putExtra("limit", 9);
		intent.putExtra("UserId", userId);
		intent.putExtra("parentCatalogId", parentCatalogId);

		// The long literals store these extras as longs (600,000 and 524,288,000). A reader
		// calling getLongExtra would not find them if they were stored as int values.
		intent.putExtra("maxLength", 10l * 60 * 1000);
		intent.putExtra("maxSize", 500l * 1024 * 1024);

		context.startActivity(intent);

	}

	/**
	 * This variant uses a fixed limit of 9 and the default caps, and sets no uploadVideo extra.
	 * The result arrives in the caller's onActivityResult under requestCode.
	 */
	public static void openSelectedVideoChoose(Activity context, int requestCode) {
		Intent intent = new Intent(context, VideoRecordActivity.class);
		intent.setAction("net.cylalix.app.eyu.ACTION_VIDEO_PICK");
		intent.putExtra("limit", 9);
		intent.putExtra("maxLength", 10l * 60 * 1000);
		intent.putExtra("maxSize", 500l * 1024 * 1024);
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * This is the same as the overload above, except that the caller chooses the selection limit.
	 */
	public static void openSelectedVideoChoose(Activity context, int requestCode,int limit) {
		Intent intent = new Intent(context, VideoRecordActivity.class);
		intent.setAction("net.cylalix.app.eyu.ACTION_VIDEO_PICK");
		intent.putExtra("limit", limit);
		intent.putExtra("maxLength", 10l * 60 * 1000);
		intent.putExtra("maxSize", 500l * 1024 * 1024);
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * This delegates to the full overload with uploadVideo set to true.
	 */
	public static void openSelectedVideoChoose(Activity context, int requestCode,int limit,long maxLength,long maxSize) {
		openSelectedVideoChoose(context, requestCode, limit, maxLength, maxSize, true);
	}
	
	/**
	 * This is the only overload that lets the caller set all of the caps and the uploadVideo flag.
	 */
	public static void openSelectedVideoChoose(Activity context, int requestCode,int limit,long maxLength,long maxSize,boolean uploadVideo) {
		Intent intent = new Intent(context, VideoRecordActivity.class);
		intent.setAction("net.cylalix.app.eyu.ACTION_VIDEO_PICK");
		intent.putExtra("limit", limit);
		intent.putExtra("maxLength", maxLength);
		intent.putExtra("maxSize", maxSize);	
		intent.putExtra("uploadVideo", uploadVideo);
		context.startActivityForResult(intent, requestCode);
	}

}
