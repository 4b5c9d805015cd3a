/*
 * Collects and processes videos stored on the device, mostly by querying the MediaStore video
 * tables through a ContentResolver and closing each cursor after reading it. getImageItems builds
 * ImageItem entries from those rows and calls getThumbPath once per row to attach a thumbnail
 * path. getVideoFiles returns raw File objects newer than a given time, and scanFileAsync asks the
 * system media scanner to index a file so that later MediaStore queries can find it. Other helpers
 * read a frame, duration or rotation with MediaMetadataRetriever or ThumbnailUtils, display
 * thumbnails through Universal Image Loader, or route a file through VideoCompressUtils before
 * handing it to a CallBack.
 */
package net.cylalix.app.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cjt2325.cameralibrary.util.DeviceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.callback.CallBack;
import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.imageloader.RequestListener;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.FileUtils;

/**
 * @description: 视频相关的操作类
 */
public class VideoUtils {
    /**
     * A single process-wide list; whatever a caller stores here stays visible to every other
     * caller until it is replaced or cleared.
     */
    public static List<ImageItem> sImageItems = new ArrayList<ImageItem>();

    /**
     * 查询外部存储中大小不小于1000字节且时长大于0的视频，按修改时间从新到旧排列
     *
     * @param context
     * @return
     */
    public static ArrayList<ImageItem> getImageItems(final Context context) {


        ArrayList<ImageItem> tmpList = new ArrayList<ImageItem>();
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA, MediaStore
                .Video
                .Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore
                .Video.Media.RESOLUTION, MediaStore.Video.Media.SIZE};
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;//外部存储

        ContentResolver contentResolver = context.getContentResolver();
        // No sort direction is given, so rows come back in ascending DATE_MODIFIED order, and the
        // loop below walks them backwards.
        Cursor cursor = contentResolver.query(uri, columns, MediaStore.Video.Media.SIZE + ">=?", new String[]{"1000"}, MediaStore.Video.Media.DATE_MODIFIED);

        if (cursor.moveToLast()) { //结果按时间升序排列，从最后一条往前遍历，列表按时间从新到旧
            int indexId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int indexPath = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int indexName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            int indexTime = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
            int indexDuration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            // columns[7] and columns[8] are WIDTH and HEIGHT, so these two indexes depend on the
            // order of the columns array above and must be kept in step with it.
            int indexWidth = cursor.getColumnIndex(columns[7]);
            int indexHeight = cursor.getColumnIndex(columns[8]);
            int indexSize = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);

            do {

                String path = cursor.getString(indexPath);
                final File file = new File(path);
                // MediaStore rows whose file no longer exists on disk are skipped, so entries left
                // behind by deleted files never reach the list.
                if (file.exists()) {
                    final ImageItem img = new ImageItem();
                    img.setId(cursor.getInt(indexId));
                    img.setTitle(cursor.getString(indexName));
                    // The subtitle holds DATE_MODIFIED as raw text, which MediaStore stores in
                    // seconds since the epoch rather than as a formatted date.
                    img.setSubtitle(cursor.getString(indexTime));
                    img.setPath(path);//设置路径
                    img.setType(2);
                    img.setDuration(cursor.getLong(indexDuration));//设置时长
                    img.setFileSize(cursor.getLong(indexSize));//设置大小
                    // Runs one extra thumbnail query for every video row, so the cost of this
                    // method grows with the number of rows.
                    String thumbPath = getThumbPath(context, cursor.getInt(indexId));//获取 视频对应的缩略图的路径
                    // The thumbnail path is set only when the thumbnail table has a row and its
                    // file still exists; otherwise the item keeps whatever default ImageItem has.
                    if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists())
                        img.setmThumbPath(thumbPath);


                    img.setWidth(cursor.getInt(indexWidth));
                    img.setHeight(cursor.getInt(indexHeight));

                    // When the loader reports a decoded Bitmap, the listener overwrites the
                    // MediaStore width and height with the bitmap's own pixel size.
                    GlideLoader.with(context)
                            .load(path)
                            .asBitmap()
                            .diskCacheStrategy(2)
                            .into(new RequestListener() {
                                @Override
                                public boolean onResourceReady(Object resource, Object model) {
                                    if (resource != null && resource instanceof Bitmap) {
                                        Bitmap bitmap = (Bitmap) resource;
                                        img.setWidth(bitmap.getWidth());
                                        img.setHeight(bitmap.getHeight());
                                    }

                                    return false;
                                }
                            });

                    // Rows with zero or missing duration are dropped here, after the image load
                    // has already been started for them.
                    if (img.getDuration() > 0)
                        tmpList.add(img);

                }

            } while (cursor.moveToPrevious());

        }
        // The cursor is closed both after a full walk and when the query matched no rows.
        cursor.close();
        return tmpList;
    }

    /**
     * @param context
     * @param id      视频标志
     * @return 返回ID对应的视频缩略图的 路径
     */
    public static String getThumbPath(final Context context, final int id) {

        // Returns this empty string when no thumbnail row exists for the id, which is why
        // getImageItems tests the result with isEmpty.
        String path = "";


        String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
        Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();

        final Cursor cursor = contentResolver.query(uri, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{"" + id}, null);

        // Only the first matching thumbnail row is used when several exist for one video.
        if (cursor.moveToFirst()) {
            int indexPath = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
            path = cursor.getString(indexPath);
        }

        cursor.close();

        return path;

    }

    /**
     * Memory and disk caching are both off, so every display decodes the file again. RGB_565 uses
     * 2 bytes per pixel instead of the 4 used by ARGB_8888. The no_media drawable fills the view
     * while loading and for an empty URI.
     */
    public static DisplayImageOptions displayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(false);
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);
        builder.showImageOnLoading(R.drawable.no_media);
        builder.showImageForEmptyUri(R.drawable.no_media);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.webVideo(true);
        return builder.build();
    }

    /**
     * Same settings as displayOptions but with no placeholder drawables, so the reset view stays
     * blank until the image arrives.
     */
    public static DisplayImageOptions displayDefaultOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(false);
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.webVideo(true);
        return builder.build();
    }

    public static void displayThumb(Context context, final String imageUrl,final ImageSize imageSize, final ImageView into) {
        // The path gets a file scheme prefix so the loader reads it as a local file. loadImage
        // only decodes, so the listener itself must put the result into the target view.
        ImageLoader.getInstance().loadImage("file:///" + imageUrl, imageSize, displayOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The placeholder is shown at the start and again on failure, so a view that was
                // reused never keeps an older thumbnail.
                into.setImageResource(R.drawable.no_media);
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                into.setImageResource(R.drawable.no_media);
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                into.setImageBitmap(loadedImage);
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }

    public static void scanFileAsync(Context ctx, String filePath) {
        Log.i("mediaScan", "scanFileAsync---> filePath = " + filePath);
        // The scan runs asynchronously in the media scanner, so a MediaStore query made right
        // after this call may not yet include the file.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(scanIntent);
    }

    /**
     * Returns null when the retriever cannot open the source or read a frame, or when the API
     * level is below 10.
     */
    public static Bitmap getVideoThumbnail(String uri) {
        Bitmap bitmap = null;
        // 通过 MediaMetadataRetriever 取视频的一帧作为缩略图
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(uri);
                bitmap = retriever.getFrameAtTime();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // The retriever is released in finally so that its native resources are freed
                    // even when reading the frame throws.
                    retriever.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * 创建视频缩略图并缩放到指定尺寸
     *
     * @param videoPath 路径
     * @param width     目标宽度
     * @param height    目标高度
     * @param kind      类型
     * @return the video thumbnail
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                           int kind) {
        // createVideoThumbnail takes a thumbnail kind constant such as
        // MediaStore.Images.Thumbnails.MINI_KIND and returns null when the video cannot be
        // decoded.
        Bitmap bitmap = null;
// 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);

        if (bitmap == null)
            return null;

        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());
        // extractThumbnail centre-crops and scales to exactly width by height, and
        // OPTIONS_RECYCLE_INPUT recycles the full-size bitmap it was given.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public static Bitmap getVideoThumbnail(String videoPath, int kind) {
        Bitmap bitmap = null;
// 获取视频的缩略图
        try {
            // Unlike the overload above, this one catches every exception and returns null instead
            // of throwing, and it does no scaling.
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 检索修改时间晚于指定时间的视频文件
     *
     * @param context
     * @return
     */
    public static ArrayList<File> getVideoFiles(final Context context, final long lastUpdataTime) {

        ArrayList<File> tmpList = new ArrayList<File>();
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION};
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        // lastUpdataTime is in milliseconds but DATE_MODIFIED is in seconds, so it is divided by
        // 1000; for example 1700000000500 becomes "1700000000". Sorting is descending, so walking
        // from the last row returns the files oldest first.
        Cursor cursor = contentResolver.query(uri, columns, MediaStore.Video.Media.SIZE + ">=? and " + MediaStore.Video.Media.DATE_MODIFIED + ">=?", new
                String[]{"1000", lastUpdataTime / 1000 + ""}, MediaStore.Video.Media
                .DATE_MODIFIED + " desc");

        if (cursor.moveToLast()) {
            int indexPath = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int indexDuration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            do {
                String path = cursor.getString(indexPath);

                long duration = cursor.getLong(indexDuration);

                final File file = new File(path);

                if (file.exists()) {

                    if (duration > 0) {
                        // The SQL filter works in whole seconds and with >=, so this check refines
                        // it to a strictly later millisecond timestamp from the file system; the
                        // uppercase copy makes the DCIM match case-insensitive.
                        if (file.lastModified() > lastUpdataTime && path.toUpperCase().contains("DCIM")) {//文件修改时间晚于指定时间且位于DCIM目录
                            tmpList.add(file);
                        }
                    }
                }

            } while (cursor.moveToPrevious());

        }
        cursor.close();
        return tmpList;
    }


    /**
     * 获取视频是否旋转90或270度的信息
     *
     * @param path
     * @return true:90或270 false:0度
     */
    public static boolean isRotation(final String path) {
        boolean isRotation = false;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
            // If the rotation metadata is missing, parseInt fails and the catch leaves the result
            // false. Both 90 and 270 give a remainder of 90, while 0 and 180 give 0.
            int rotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation % 180 == 90)
                isRotation = true;
        } catch (Exception e) {
        } finally {
            try { retr.release(); } catch (Exception e) { }
        }
        return isRotation;
    }


    /**
     * 判断手机SD卡上的文件是否是媒体库中登记的视频文件
     *
     * @param filePath
     * @return
     */
    private static boolean isVideoFile(final String filePath) {
        // Matches DATA exactly against the given path, so a different spelling of the same path
        // finds no row. It uses the application-wide content resolver, and any query failure gives
        // false.
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION,};
        Cursor cursor = null;
        boolean isVideo = false;
        try {
            try {
                cursor = EyuApplication.I.
                        getContentResolver().
                        query(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                columns,
                                MediaStore.Video.Media.DATA + "=?",
                                new String[]{filePath}, null);

                isVideo = cursor.getCount() > 0 ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isVideo;
    }


    public static void compressVideo(String originalPath, CallBack<File> callBack) {
        // Uses the variant without a loading indicator.
        compressVideo(false, originalPath, callBack);
    }

    public static void compressVideo(boolean isShowLoading, String originalPath, CallBack<File> callBack) {
        // On devices that DeviceUtil flags, or for extensions MediaUtils does not support, the
        // original file is handed back without any compression.
        if (DeviceUtil.isRockchip3368()
                || !MediaUtils.isSupportVideo(FileUtils.getFileExtension(originalPath))) {
            callBack.doNext(new File(originalPath));
        } else {
            VideoCompressUtils.getInstance(EyuApplication.I, originalPath)
                    .compress(isShowLoading, path -> {
                        // An empty result path from the compressor reaches the callback as null,
                        // so callers must handle a null File.
                        if (EmptyUtils.isEmpty(path)) {
                            callBack.doNext(null);
                        } else {
                            callBack.doNext(new File(path));
                        }
                    });
        }
    }

    /**
     * 获取视频时长
     * 单位 秒
     *
     * @param videoUrl
     * @return
     */
    public static int getVideoDuration(final String videoUrl) {
        if (EmptyUtils.isEmpty(videoUrl)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int duration = 0;
        try {
            retriever.setDataSource(videoUrl);
            String time = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata value is in milliseconds and integer division truncates it, so 5999
            // gives 5. A missing value makes parseInt throw, and the method then returns 0.
            duration = Integer.parseInt(time) / 1000;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();

        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return duration;
    }
}
