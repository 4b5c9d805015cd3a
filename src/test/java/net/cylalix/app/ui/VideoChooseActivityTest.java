/*
 * Covers the video picker grid, run under Robolectric. setUp grants storage read permission and
 * registers MediaProvider, an in-memory SQLite store with video and thumbnail tables, under
 * MediaStore.AUTHORITY. It also makes AsyncTask work run inline. addVideo writes a file and
 * inserts its row. Each test then builds the activity from an intent and idles the main looper
 * before reading the grid. The tests check ordering, pick badges and the pick limit, the send
 * result, sequential uploads through UploadStand and EventBus, sending while offline, and badges
 * on recycled tiles. tearDown clears the static activity stack and the static selected items, so
 * picks do not leak into the next test.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.cylalix.app.TestMediaStore;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.UploadStand;
import net.cylalix.app.upload.VideoUtils;
import net.cylalix.app.utils.ActivityUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoChooseActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // AsyncTask background work runs on the calling thread, so the media query has finished by
        // the time setup and the looper idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ActivityUtil.activityStack.clear();
        VideoUtils.sImageItems.clear();
    }

    @Test
    public void gridListsTheStoredVideosAndSendReturnsThePicksUpToTheLimit() throws Exception {
        // Videos are added in order of modified time. Their sizes are 5000, 500, 8000 and 9000
        // bytes.
        String old = addVideo("old.mp4", 100, 5000);
        String tiny = addVideo("tiny.mp4", 200, 500);
        String recent = addVideo("recent.mp4", 300, 8000);
        String newest = addVideo("newest.mp4", 400, 9000);

        // With "limit" 2, no more than two videos can be picked.
        Intent intent = new Intent(app, VideoChooseActivity.class).setAction("net.cylalix.app.eyu.ACTION_VIDEO_PICK")
                .putExtra("limit", 2);
        VideoChooseActivity activity = Robolectric.buildActivity(VideoChooseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.gridGallery);
        // tiny.mp4, with 500 bytes, is not listed, while the 1000-byte videos of grid() are. The
        // other three appear newest-modified first.
        assertEquals(3, grid.getCount());
        assertEquals(Arrays.asList(newest, recent, old), Arrays.asList(path(grid, 0), path(grid, 1), path(grid, 2)));
        // A click on the tile itself, outside its select area, opens VideoPlayerActivity with only
        // that video's path.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Arrays.asList(recent), player.getStringArrayListExtra("videoUrlList"));

        // Tapping the third select area with two already picked is refused with the limit toast.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.select_area).performClick();
        }
        assertEquals("最多只能上传2个视频", ShadowToast.getTextOfLatestToast());
        // Badges number the picks in the order they were made; an unpicked tile shows an empty
        // badge.
        assertEquals("1", badge(grid, 0));
        assertEquals("2", badge(grid, 1));
        assertEquals("", badge(grid, 2));
        TextView send = activity.findViewById(R.id.btn_upload);
        // The send button shows the picked count over the limit.
        assertEquals("发送(2/2)", send.getText().toString());

        send.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result lists the paths in pick order.
        assertEquals(Arrays.asList(newest, recent), shadowOf(activity).getResultIntent().getStringArrayListExtra("paths"));
    }

    @Test
    public void sendUploadsTheChosenVideosToStorageInTurn() throws Exception {
        UploadStand stand = new UploadStand();
        Uploads uploads = new Uploads();
        EventBus.getDefault().register(uploads);
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected Wi-Fi network lets the send go on to upload rather than stop at the
            // offline check.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            String first = addVideo("first.mp4", 100, 5000);
            String second = addVideo("second.mp4", 200, 7000);
            // as Resources.openVideoChooseFromTextbookRes starts it
            Intent intent = new Intent(app, VideoChooseActivity.class)
                    .setAction("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_JIAXIAOBANG_jiaxiaobang")
                    .putExtra("limit", 9).putExtra("UserId", "u1")
                    .putExtra("courseChapterId", "c1").putExtra("courseChapterName", "第一章");
            VideoChooseActivity activity = Robolectric.buildActivity(VideoChooseActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = activity.findViewById(R.id.gridGallery);
            // Row 0 is second.mp4, which has the later modified time, and row 1 is first.mp4.
            grid.getChildAt(0).findViewById(R.id.select_area).performClick();
            grid.getChildAt(1).findViewById(R.id.select_area).performClick();

            activity.findViewById(R.id.btn_upload).performClick();
            UploadStand.waitFor(activity::isFinishing);

            // The events arrive in pick order, one per video.
            assertEquals(Arrays.asList(second, first), uploads.paths);
            // Each store key has the form bucket/object, so it is split at its first '/' to fetch
            // the stored bytes.
            assertEquals(2, stand.gateway.getObjectStore().keys().size());
            Set<String> stored = new HashSet<>();
            for (String key : stand.gateway.getObjectStore().keys()) {
                stored.add(Arrays.toString(stand.gateway.getObjectStore().get(key.substring(0, key.indexOf('/')),
                        key.substring(key.indexOf('/') + 1))));
            }
            // Contents are compared as Arrays.toString strings, because byte arrays in a set
            // compare by reference.
            assertEquals(new HashSet<>(Arrays.asList(Arrays.toString(Files.readAllBytes(new File(first).toPath())),
                    Arrays.toString(Files.readAllBytes(new File(second).toPath())))), stored);
            // No upload event carries an empty work_video value.
            assertFalse(uploads.ids.contains(""));
        } finally {
            EventBus.getDefault().unregister(uploads);
            stand.stop();
        }
    }

    @Test
    public void preselectedVideoCanBeSentAndAnOfflineSendLeavesThePageUsable() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case.
        shadowOf(cm).setActiveNetworkInfo(null);
        addVideo("other.mp4", 100, 5000);
        String chosen = addVideo("chosen.mp4", 200, 5000);
        // With no action and a "videoPath" extra, that video starts out picked. The send button
        // reads 1/1 and both send and preview are enabled.
        Intent intent = new Intent(app, VideoChooseActivity.class).putExtra("videoPath", chosen);
        VideoChooseActivity activity = Robolectric.buildActivity(VideoChooseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView send = activity.findViewById(R.id.btn_upload);
        assertEquals("发送(1/1)", send.getText().toString());
        assertTrue(send.isEnabled());
        assertTrue(activity.findViewById(R.id.btn_pre).isEnabled());

        // An offline send shows the offline toast, leaves no dialog showing and keeps send enabled
        // for another try.
        send.performClick();
        assertEquals(app.getString(R.string.network_offline), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(send.isEnabled());
    }

    /** The grid of seven videos, picked up to the given limit. */
    private GridView grid(int limit) throws Exception {
        // Seven 1000-byte videos with modified times 0 to 6, so v6 sits at row 0.
        for (int i = 0; i < 7; i++) {
            addVideo("v" + i + ".mp4", i, 1000);
        }
        Intent intent = new Intent(app, VideoChooseActivity.class).setAction("net.cylalix.app.eyu.ACTION_VIDEO_PICK")
                .putExtra("limit", limit);
        VideoChooseActivity activity = Robolectric.buildActivity(VideoChooseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.gridGallery);
    }

    /**
     * Taps the tile's select area only when tap is true, then returns its badge text.
     */
    private static String pick(View tile, boolean tap) {
        if (tap) {
            tile.findViewById(R.id.select_area).performClick();
        }
        return ((TextView) tile.findViewById(R.id.image_checked)).getText().toString();
    }

    // Tiles are bound through the adapter as the grid binds them when it recycles them on scrolling.
    @Test
    public void singlePickOnARecycledTileMarksTheNewRow() throws Exception {
        GridView grid = grid(1);
        // The tile is bound to row 0 and picked.
        View tile = grid.getAdapter().getView(0, null, grid);
        pick(tile, true);
        // the grid reuses the picked tile for row 5, and row 5 is picked
        assertEquals("1", pick(grid.getAdapter().getView(5, tile, grid), true));
    }

    @Test
    public void droppingAPickRenumbersTheTilesThatShowThePicksNow() throws Exception {
        // A limit of 9 is far above the picks made here, so the limit never gets in the way.
        GridView grid = grid(9);
        ListAdapter adapter = grid.getAdapter();
        View first = adapter.getView(0, null, grid);
        View second = adapter.getView(1, null, grid);
        pick(first, true);
        pick(second, true);
        // the grid reuses the second tile for row 6 and shows row 1 in another
        adapter.getView(6, second, grid);
        View row1 = adapter.getView(1, null, grid);
        // Tapping the first tile again drops the row 0 pick. The tile now showing row 1 renumbers
        // to "1", and the reused second tile, now row 6 and unpicked, shows an empty badge.
        pick(first, true);
        assertEquals("1", pick(row1, false));
        assertEquals("", pick(second, false));
    }

    /**
     * Copy-on-write lists let the events be appended on the thread that posts them while the test
     * thread reads the lists.
     */
    public static class Uploads {
        final List<String> paths = new CopyOnWriteArrayList<>();
        final List<String> ids = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onUploaded(Bundle bundle) {
            // Every upload event must report "success", or the test fails inside the subscriber.
            assertEquals("success", bundle.getString("upload_status"));
            paths.add(bundle.getString("path"));
            ids.add(bundle.getString("work_video"));
        }
    }

    private static String path(GridView grid, int position) {
        // Grid items are ImageItems, and the grid's order is read through their paths.
        return ((net.cylalix.app.upload.ImageItem) grid.getItemAtPosition(position)).getPath();
    }

    private static String badge(GridView grid, int position) {
        // Reads the badge from the laid-out child at that index, so it only works for tiles the
        // grid has created.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.image_checked)).getText().toString();
    }

    /** A video file and its MediaStore row. */
    private String addVideo(String name, long modified, long size) throws Exception {
        // UploadStand.file gets the row's size as its length argument, and the row stores the
        // file's absolute path. The return value is the same path the grid reports.
        File file = UploadStand.file(app.getExternalFilesDir(null), name, (int) size);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, modified);
        // Duration, width and height are fixed for every row; only name, modified time and size
        // vary.
        values.put(MediaStore.Video.Media.DURATION, 3000);
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.WIDTH, 640);
        values.put(MediaStore.Video.Media.HEIGHT, 480);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** The device's media store: video and video thumbnail tables, queried as asked. */
    public static class MediaProvider extends TestMediaStore {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLiteDatabase.create open an in-memory database, which is gone
            // with the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, bucket_display_name TEXT, bucket_id TEXT, "
                    + "_data TEXT, _display_name TEXT, date_modified INTEGER, duration INTEGER, width INTEGER, "
                    + "height INTEGER, resolution TEXT, _size INTEGER)");
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, video_id INTEGER, _data TEXT)");
            return true;
        }

        private static String table(Uri uri) {
            // A URI with a "thumbnails" path segment goes to the thumbnails table; every other URI
            // goes to the video table.
            return uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "video";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection, arguments and sort order are passed straight to SQLite, so
            // the grid's order is whatever the activity asks for.
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the insert URI with the new row id appended.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }
    }
}
