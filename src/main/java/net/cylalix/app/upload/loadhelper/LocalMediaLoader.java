/*
 * Reads images, videos or both from MediaStore on an io thread, dropping rows with no path or MIME
 * type, gifs when they are not wanted, and videos over the limit. The merged list is sorted newest
 * first and then copied into an all-items folder plus one folder per parent directory, with
 * directories ordered by where each one's newest item appears. Both results and failures reach the
 * listener on the main thread.
 */
package net.cylalix.app.upload.loadhelper;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读出图片和视频，按修改时间从新到旧排好，分成文件夹：第一个是全部，其余按所在目录
 */
public class LocalMediaLoader {

    private static final String TAG = "LocalMediaLoader";

    public interface LocalMediaLoadListener {
        void loadComplete(List<LocalMediaFolder> folders);
    }

    private final Activity activity;
    private final int type;
    private final boolean isGif;
    /**
     * The limit is multiplied by 1000 before comparing, because the video DURATION column is in
     * milliseconds.
     */
    private final long videoMaxS;

    /**
     * @param type      0为图片和视频，PictureMimeType.ofImage()只要图片，ofVideo()只要视频
     * @param isGif     是否包括gif图
     * @param videoMaxS 视频最长秒数，0为不限
     */
    public LocalMediaLoader(Activity activity, int type, boolean isGif, long videoMaxS) {
        this.activity = activity;
        this.type = type;
        this.isGif = isGif;
        this.videoMaxS = videoMaxS;
    }

    /**
     * 后台读取，在主线程回调；读不到时回调空列表
     */
    public void loadMedia(LocalMediaLoadListener listener) {
        Flowable.<List<LocalMediaFolder>>create(e -> {
            e.onNext(loadFolders());
            e.onComplete();
        }, BackpressureStrategy.ERROR)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::loadComplete, t -> {
                    Log.e(TAG, "loadMedia", t);
                    listener.loadComplete(new ArrayList<>());
                });
    }

    private List<LocalMediaFolder> loadFolders() {
        List<LocalMedia> all = new ArrayList<>();
        // With type 0 both conditions hold, so images and videos are both read; ofImage skips the
        // videos and ofVideo skips the images.
        if (type != PictureMimeType.ofVideo()) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, all);
        }
        if (type != PictureMimeType.ofImage()) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, all);
        }
        List<LocalMediaFolder> folders = new ArrayList<>();
        if (all.isEmpty()) {
            return folders;
        }
        // Each query is already sorted, but the combined list needs a fresh sort so that images
        // and videos interleave by DATE_MODIFIED. Ties keep their query order because the sort is
        // stable.
        Collections.sort(all, (a, b) -> Long.compare(b.modifyDate, a.modifyDate));
        LocalMediaFolder allFolder = new LocalMediaFolder(type == PictureMimeType.ofImage() ? "所有图片" : "图片和视频");
        folders.add(allFolder);
        // LinkedHashMap keeps folders in first-seen order, so after the sort the folder holding
        // the newest item comes first.
        Map<String, LocalMediaFolder> byDir = new LinkedHashMap<>();
        for (LocalMedia media : all) {
            allFolder.getImages().add(media);
            File dir = new File(media.getPath()).getParentFile();
            // Folders are keyed by full directory path, so two directories with the same name stay
            // separate, while the label is only the last path part.
            String key = dir == null ? "" : dir.getPath();
            LocalMediaFolder folder = byDir.get(key);
            if (folder == null) {
                folder = new LocalMediaFolder(dir == null ? "" : dir.getName());
                byDir.put(key, folder);
            }
            folder.getImages().add(media);
        }
        folders.addAll(byDir.values());
        return folders;
    }

    private void query(Uri uri, boolean video, List<LocalMedia> out) {
        // DATA, DISPLAY_NAME, MIME_TYPE, SIZE and DATE_MODIFIED sit at indexes 0 to 4 in both
        // arrays, and DURATION is index 5 for videos only. The cursor reads below depend on this
        // order.
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String mime = cursor.getString(2);
                long duration = video ? cursor.getLong(5) : 0;
                if (path == null || mime == null
                        || (!isGif && "image/gif".equals(mime))
                        || (video && videoMaxS > 0 && duration > videoMaxS * 1000)) {
                    continue;
                }
                LocalMedia media = new LocalMedia(path, duration, PictureMimeType.isPictureType(mime), mime);
                media.title = cursor.getString(1);
                media.fileSize = cursor.getLong(3);
                media.modifyDate = cursor.getLong(4);
                out.add(media);
            }
        }
    }
}
