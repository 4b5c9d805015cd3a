/*
 * Produces video preview bitmaps in three ways: local or URL sources through the platform
 * MediaMetadataRetriever, network streams through FFmpegMediaMetadataRetriever, and an AsyncTask
 * loader that decodes off the main thread and sets the result on an ImageView. Each retriever is
 * released in a finally block, and decode failures mostly end in a null bitmap.
 */
package net.cylalix.app.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoThumbnailUtils {
	/**
	 * Reads in 1024-byte chunks until end of stream and closes both streams; any failure is
	 * swallowed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[1024];
			int count = 0;
			while ((count = is.read(bytes, 0, 1024)) != -1) {
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {

		} finally {
			try {
				is.close();
				os.close();
			} catch (Exception ex) {
			}
		}

	}

	public static Bitmap createVideoThumbnail(String uri, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(uri);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {

		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
			// extractThumbnail center-crops to exactly width×height, and OPTIONS_RECYCLE_INPUT
			// recycles the full frame afterwards; a failed decode leaves bitmap null and skips
			// this step.
			if (bitmap != null) {
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
		}
		return bitmap;
	}

	public static Bitmap createVideoThumbnail(String uri) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(uri);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	public static Bitmap getNetVideoBitMap(String uri, int width, int height)
    {
		if(uri == null) {
			return null;
		}
        Bitmap bitmap = null;
        FFmpegMediaMetadataRetriever media = new FFmpegMediaMetadataRetriever();
 
        try
        {
            media.setDataSource(uri);
            bitmap = media.getFrameAtTime();
			if(bitmap != null){
				// Prefers the sync frame closest to time 4000 over the default frame, keeping the
				// default when that lookup returns null.
				Bitmap syncFrame = media.getFrameAtTime(4000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				if(syncFrame != null){
					bitmap = syncFrame;
				}
			}
			// Only frames wider than width are shrunk, keeping the aspect ratio: 1920x1080 with
			// width 480 gives a height of 480*1080/1920 = 270, and the long cast keeps the product
			// from overflowing int.
			if(bitmap != null && bitmap.getWidth() >width){
				// 按原图宽高比缩放到指定宽度
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, (int)((long) width * bitmap.getHeight() / bitmap.getWidth()), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
        }
        catch (IllegalArgumentException e)
        {
            // Only IllegalArgumentException is caught here; other runtime failures propagate to
            // the caller after release() runs.
            e.printStackTrace();
        }
        finally
        {
            media.release();
        }
        return bitmap;
    }

	public static void loadVideoThumb(final String url, final ImageView imgView, final int width, final int height) {
		Log.d("loadVideoThumb", "url:" + url);
		// Decoding runs on a background thread and the bitmap is applied in onPostExecute on the
		// main thread; a null result leaves the ImageView untouched.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				if (TextUtils.isEmpty(url)) {
					return null;
				}
				return createVideoThumbnail(url, width, height);
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				if (bm != null) {
					Log.e("VideoThumb", "loadVideoThumb, w="+bm.getWidth() + ", h=" +bm.getHeight());
					imgView.setImageBitmap(bm);
				}
			}

		}.execute();
	}

}
