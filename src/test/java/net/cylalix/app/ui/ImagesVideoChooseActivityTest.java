/*
 * Drives the image/video chooser, the image-only selector and their preview screens under
 * Robolectric against a fake MediaStore provider, checking ordering, selection limits, folder
 * filtering, camera capture and the results each screen returns. setUp fills the provider with
 * four rows and makes Rx IO work run synchronously. start() launches a screen and records its
 * controller, and tearDown destroys every recorded screen and clears the static selection and
 * folder lists so one test's choices do not leak into the next. Cell helpers lay the grid out
 * before touching it, because a RecyclerView binds no view holders until it is measured and laid
 * out.
 */
package net.cylalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.FileProviderReset;
import net.cylalix.app.TestImages;
import net.cylalix.app.TestMediaStore;
import net.cylalix.app.eyu.R;
import net.cylalix.app.imageselect.FolderListContent;
import net.cylalix.app.imageselect.ImageListContent;
import net.cylalix.app.imageselect.PreviewImgsEvent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Image/video chooser, image selector and image preview over a MediaStore made in the test:
 * Camera/{a.jpg (oldest), clip.mp4 (5 s), b.jpg} and Screenshots/c.png (newest).
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesVideoChooseActivityTest {

    /** The MediaStore: rows of the images and video tables, keyed by column. */
    public static class Media extends TestMediaStore {
        /**
         * Each map is one row keyed by MediaStore column name; rows stay in insertion order,
         * oldest first as setUp adds them.
         */
        final List<Map<String, Object>> images = new ArrayList<>();
        final List<Map<String, Object>> videos = new ArrayList<>();

        /**
         * Only the projection is applied: selection, arguments and sort order are not, so rows
         * come back in insertion order and any newest-first order the grid shows is the screens'
         * own sorting.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A URI whose path contains /video/ reads the video table; every other URI reads the
            // image table.
            for (Map<String, Object> row : uri.getPath().contains("/video/") ? videos : images) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A projected column that the row lacks yields null in that cell rather than
                    // an error.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    /** Stands where the camera screen listens for the preview's choice. */
    public static class CameraScreen {
        /**
         * Stays null until an event arrives; the selector test reads it after tapping send in the
         * preview.
         */
        ArrayList<String> urls;

        @Subscribe
        public void onEvent(PreviewImgsEvent event) {
            urls = event.getArrayList();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by start(), so tearDown can pause, stop and destroy each screen a test
     * opened.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Paths of the files setUp writes, ordered by their DATE_MODIFIED values: a 100, clip 200, b
     * 300, c 400; tests compare returned urls against them.
     */
    private String a;
    private String b;
    private String c;
    private String clip;

    @Before
    public void setUp() throws IOException {
        FileProviderReset.reset();
        // Routes Schedulers.io() to the trampoline so media loading runs on the calling thread and
        // has finished by the time start() returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Granted up front so the screens find these permissions already held and show no request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registered under the authority media, the MediaStore authority, so the screens'
        // MediaStore queries reach this provider.
        Media media = Robolectric.buildContentProvider(Media.class).create("media").get();
        File camera = new File(app.getExternalFilesDir(null), "Camera");
        File screenshots = new File(app.getExternalFilesDir(null), "Screenshots");
        // DATE_MODIFIED values 100 to 400 fix the newest-first order c, b, clip, a; only the clip
        // has a non-zero DURATION, 5000 ms, which the grid shows as 00:05.
        a = row(media.images, TestImages.png(camera, "a.jpg", 8, 8, Color.RED), "image/jpeg", 100, 0);
        clip = row(media.videos, TestImages.png(camera, "clip.mp4", 8, 8, Color.BLACK), "video/mp4", 200, 5000);
        b = row(media.images, TestImages.png(camera, "b.jpg", 8, 8, Color.GREEN), "image/jpeg", 300, 0);
        c = row(media.images, TestImages.png(screenshots, "c.png", 8, 8, Color.BLUE), "image/png", 400, 0);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // Restores RxJava's default schedulers; the selection, folder and activity-stack lists are
        // static and outlive each activity, so they are cleared to keep this test's choices out of
        // the next.
        RxJavaPlugins.reset();
        ImageListContent.clear();
        FolderListContent.clear();
        ActivityUtil.activityStack.clear();
    }

    /**
     * Adds one row carrying the file's real path, name and length, so size limits compare against
     * bytes on disk; DURATION is written for images too, as 0. Returns the path the screens hand
     * back in their results.
     */
    private static String row(List<Map<String, Object>> table, File file, String mime, long modified, long duration) {
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        row.put(MediaStore.Video.Media.DURATION, duration);
        table.add(row);
        return file.getPath();
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idling the main looper
     * afterwards runs work the screen posted before the caller asserts.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Takes alternating keys and values, e.g. chooser("max_count", 2, "come_from", "from_h5") puts
     * an int and a String. show_camera is false unless a pair overrides it, so grid position 0 is
     * the newest media rather than the camera tile. Values other than Integer and Long are cast to
     * String.
     */
    private static Intent chooser(Object... extras) {
        Intent intent = new Intent().putExtra("show_camera", false);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra((String) extras[i], (Long) value);
            } else {
                intent.putExtra((String) extras[i], (String) value);
            }
        }
        return intent;
    }

    /** Lays a list out and returns its cell at the position. */
    private static View cell(RecyclerView list, int position) {
        // A 1080 by 1920 frame is measured and laid out so cells within it get view holders; a
        // position outside it has none, and the lookup then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.image_recycerview);
    }

    private static void check(Activity activity, int position) {
        cell(grid(activity), position).findViewById(R.id.ll_check).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the screen finished with RESULT_OK, then reads the urls list in the order the
     * picks were made.
     */
    private static List<String> urls(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringArrayListExtra("urls");
    }

    @Test
    public void listsMediaByFolderNewestFirstAndReturnsAtMostMaxCountNumberedImages() {
        // With max_count 2 and no camera tile, the grid holds c, b, clip, a at positions 0 to 3:
        // three images and one video.
        ImagesVideoChooseActivity chooser = start(ImagesVideoChooseActivity.class, chooser("max_count", 2, "come_from", "from_h5"));
        assertEquals(4, grid(chooser).getAdapter().getItemCount());
        assertEquals("00:05", ((TextView) cell(grid(chooser), 2).findViewById(R.id.tv_duration)).getText().toString());

        // Picking c, then b, then a: the third pick exceeds max_count and is refused with a toast,
        // so the counter stays at 2/2 and b carries badge 2 as the second pick.
        check(chooser, 0);
        check(chooser, 1);
        check(chooser, 3);
        assertEquals("你最多可以选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("发送(2/2)", text(chooser, R.id.confirm));
        assertEquals("2", ((TextView) cell(grid(chooser), 1).findViewById(R.id.check)).getText().toString());

        // The folder popup lists all media (4) first, Screenshots (1) second and Camera at
        // position 2. Choosing Camera closes the popup and filters the grid to b, clip, a, with b
        // still badged 2, so the selection survives the folder switch.
        chooser.findViewById(R.id.show_photo_folder).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView folders = popup.getContentView().findViewById(R.id.folder_recyclerview);
        assertEquals("图片和视频（4）", ((TextView) cell(folders, 0).findViewById(R.id.tv_folder_name)).getText().toString());
        assertEquals("Screenshots（1）", ((TextView) cell(folders, 1).findViewById(R.id.tv_folder_name)).getText().toString());
        cell(folders, 2).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Camera", text(chooser, R.id.p_name));
        assertEquals(3, grid(chooser).getAdapter().getItemCount());
        assertEquals("2", ((TextView) cell(grid(chooser), 0).findViewById(R.id.check)).getText().toString());

        // The result keeps both picks in pick order, including c, which the Camera folder no
        // longer shows.
        chooser.findViewById(R.id.confirm).performClick();
        assertEquals(Arrays.asList(c, b), urls(chooser));
    }

    @Test
    public void aVideoNeverJoinsImagesAndIsChosenFromItsPreviewWithinTheDurationLimit() {
        // maxDuration is a long in milliseconds; the 5000 ms clip exceeds 3000, so tapping its
        // picture only shows a toast and opens no preview.
        ImagesVideoChooseActivity limited = start(ImagesVideoChooseActivity.class, chooser("maxDuration", 3000L));
        cell(grid(limited), 2).findViewById(R.id.iv_picture).performClick();
        assertEquals("视频时长需小于3秒", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(limited).getNextStartedActivity());

        ImagesVideoChooseActivity chooser = start(ImagesVideoChooseActivity.class, chooser());
        // Once an image is checked, the video's check area is hidden, and clicking it anyway is
        // refused with a toast while the count stays at one.
        check(chooser, 0);
        View videoCheck = cell(grid(chooser), 2).findViewById(R.id.ll_check);
        assertEquals(View.GONE, videoCheck.getVisibility());
        videoCheck.performClick();
        assertEquals("不能同时选择图片和视频", ShadowToast.getTextOfLatestToast());
        assertEquals("下一步(1)", text(chooser, R.id.next));

        // Tapping the video's picture still opens its preview. Choosing there finishes the chooser
        // with the clip's path under videos and no urls list, so the earlier image pick is not
        // returned.
        cell(grid(chooser), 2).findViewById(R.id.iv_picture).performClick();
        Intent preview = shadowOf(chooser).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        start(VideoPreviewActivity.class, preview).findViewById(R.id.select).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(clip, shadowOf(chooser).getResultIntent().getStringExtra("videos"));
        assertNull(shadowOf(chooser).getResultIntent().getStringArrayListExtra("urls"));
    }

    @Test
    public void thePreviewsSelectionOriginalFlagAndEditComeBackToTheChooser() {
        ImagesVideoChooseActivity chooser = start(ImagesVideoChooseActivity.class, chooser());
        // Tapping b's picture opens the image preview for result; its title 2/3 shows it pages
        // over the three images only, with b second and the video left out.
        cell(grid(chooser), 1).findViewById(R.id.iv_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        ImagePreviewActivity preview = start(ImagePreviewActivity.class, started.intent);
        assertEquals("2/3", text(preview, R.id.title));

        // The send counter 1/9 shows a limit of 9 when no max_count is passed.
        preview.findViewById(R.id.check).performClick();
        preview.findViewById(R.id.check_original).performClick();
        assertEquals("完成(1/9)", text(preview, R.id.send));
        ViewPager pager = preview.findViewById(R.id.viewpager);
        // b's page is found by its position tag and kept for comparison after the two edit taps.
        View page = pager.findViewWithTag(1);
        preview.findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        preview.findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the edited picture's page is made again, with the saved doodle
        assertNotSame(page, pager.findViewWithTag(1));
        assertNotNull(pager.findViewWithTag(1));
        // Going back returns the doodle's path in the result, and that file exists on disk.
        preview.onBackPressed();
        Intent result = shadowOf(preview).getResultIntent();
        String doodle = result.getStringExtra("doodlePath");
        assertTrue(new File(doodle).isFile());

        // Feeding the preview's result to the chooser carries over the original flag and the
        // selection, and the edited file's path takes b's place in the returned urls.
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(((CheckBox) chooser.findViewById(R.id.check_original)).isChecked());
        assertEquals("下一步(1)", text(chooser, R.id.next));
        chooser.findViewById(R.id.next).performClick();
        assertEquals(Arrays.asList(doodle), urls(chooser));
    }

    @Test
    public void theSelectorListsOnlyImagesAndHandsItsChoiceToTheCameraScreen() {
        Intent fromCamera = new Intent().putExtra("show_camera", false).putExtra("max_count", 3)
                .putExtra("come_from", "from_jcamera");
        // Coming from the camera screen, the selector has its shadow field set and shows only
        // images, so the grid holds c, b, a with no video.
        ImagesSelectorActivity selector = start(ImagesSelectorActivity.class, fromCamera);
        assertNotNull(selector.shadow);
        assertEquals("所有图片", text(selector, R.id.p_name));
        assertEquals(3, grid(selector).getAdapter().getItemCount());
        // Positions 0 and 2 are c and a, returned in that order.
        check(selector, 0);
        check(selector, 2);
        selector.findViewById(R.id.confirm).performClick();
        assertEquals(Arrays.asList(c, a), urls(selector));

        // From the preview the choice goes to the camera screen by event, and the selector closes.
        CameraScreen camera = new CameraScreen();
        // The default bus is shared by the whole process, so the subscriber is unregistered in
        // finally to keep it from receiving events in later tests.
        EventBus.getDefault().register(camera);
        try {
            selector = start(ImagesSelectorActivity.class, fromCamera);
            // The preview is started plainly rather than for result; sending from it with nothing
            // checked posts the shown picture, b, and finishes the selector.
            cell(grid(selector), 1).findViewById(R.id.iv_picture).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ImagePreviewActivity preview = start(ImagePreviewActivity.class, shadowOf(selector).getNextStartedActivity());
            preview.findViewById(R.id.send).performClick();
            assertEquals(Arrays.asList(b), camera.urls);
            assertTrue(selector.isFinishing());
        } finally {
            EventBus.getDefault().unregister(camera);
        }
    }

    /** Taps the camera tile and lets the camera app write a photo. */
    private File takePhoto(ImagesVideoChooseActivity chooser) throws IOException {
        // Registers a resolvable camera activity for the capture intent so the chooser's lookup
        // finds an app to start.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, cameraApp);

        // Position 0 is the camera tile, because neither caller's intent sets show_camera.
        cell(grid(chooser), 0).findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        // The output URI comes from the app's FileProvider; the file behind it must already exist
        // before the camera app writes to it.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("net.cylalix.app.eyu.trainingjg.fileprovider", output.getAuthority());
        // The camera app writes the photo where the FileProvider's external_files path points.
        File photo = new File(app.getExternalFilesDir(null), output.getPath().replaceFirst("^/external_files/", ""));
        assertTrue(photo.isFile());
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The result carries no data intent; the chooser relies on the output file it chose before
        // starting the camera.
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, null);
        return photo;
    }

    @Test
    public void theCameraTileTakesAPhotoThroughTheFileProviderAndSelectsIt() throws IOException {
        // A bare intent leaves the camera tile shown, so after the photo the grid counts 6: the
        // tile, the four media and the photo. The photo sits at position 1, auto-selected with
        // badge 1.
        ImagesVideoChooseActivity chooser = start(ImagesVideoChooseActivity.class, new Intent());
        File photo = takePhoto(chooser);
        assertEquals(6, grid(chooser).getAdapter().getItemCount());
        assertEquals("1", ((TextView) cell(grid(chooser), 1).findViewById(R.id.check)).getText().toString());
        chooser.findViewById(R.id.next).performClick();
        assertEquals(Arrays.asList(photo.getPath()), urls(chooser));
    }

    @Test
    public void withOnePictureAllowedASecondPhotoTakesTheFirstOnesPlace() throws IOException {
        // With max_count 1 the second capture replaces the first in the static selection rather
        // than being refused.
        ImagesVideoChooseActivity chooser = start(ImagesVideoChooseActivity.class, new Intent().putExtra("max_count", 1));
        takePhoto(chooser);
        File second = takePhoto(chooser);
        assertEquals(1, ImageListContent.SELECTED_IMAGES.size());
        assertEquals(second.getAbsolutePath(), ImageListContent.SELECTED_IMAGES.get(0).path);
    }

    @Test
    public void theSizeLimitCountsTheFileBeingAddedAndNeverBlocksUnchecking() {
        // The limit is the sizes of c and b less one byte, e.g. sizes 100 and 120 give 219. c
        // alone fits, but adding b passes the limit by one byte, so the check counts the file
        // being added.
        long limit = new File(c).length() + new File(b).length() - 1;
        ImagesVideoChooseActivity chooser = start(ImagesVideoChooseActivity.class, chooser("maxSize", limit));
        check(chooser, 0);
        check(chooser, 1);
        // Only c counts after b is refused; unchecking c then succeeds, and with nothing selected
        // the next button shows its empty-selection text.
        assertEquals("下一步(1)", text(chooser, R.id.next));
        check(chooser, 0);
        assertEquals("直接进入", text(chooser, R.id.next));
    }
}
