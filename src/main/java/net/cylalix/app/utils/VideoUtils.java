/*
 * Builds Bitmap thumbnails for a video file path, either with ThumbnailUtils (optionally cropped
 * and scaled to a requested size) or by grabbing a single frame with MediaMetadataRetriever. The
 * three static methods are independent of each other and share no state. A null result means no
 * thumbnail could be made.
 */
package net.cylalix.app.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;

public class VideoUtils {
	public static Bitmap getVideoThumbnail(String videoPath, int width,
			int height, int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the full-size frame, so only the
		// returned scaled bitmap stays usable.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	public static Bitmap getVideoThumbnail(String videoPath, int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static Bitmap getVideoThumbnail(String filePath) {
		// Below API level GINGERBREAD_MR1 no frame is grabbed and null is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			return null;
		}
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(filePath);
			// With no time argument the retriever picks a representative frame itself.
			return media.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every path, so the retriever's native resources are freed even when
			// setDataSource throws.
			try {
				media.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
