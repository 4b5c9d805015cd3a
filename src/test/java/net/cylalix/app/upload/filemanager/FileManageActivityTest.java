/*
 * Tests the file picker, started as a caller would through launchForResult. The tests place files
 * under the storage root the picker browses and read rows from its pager pages: 0 lists all chat
 * files, 1 WeChat, 2 QQ, 3 the storage browser. A pager page is found through its fragment tag and
 * waited on until its background load has drawn real rows. The picker keeps its ticked paths in
 * the static pathList, which tearDown clears, and the controller field holds the current activity
 * so it can be torn down. The shadow on the class parcels each result Intent, as a device would.
 */
package net.cylalix.app.upload.filemanager;

import static net.cylalix.app.upload.filemanager.FilePickerTesting.file;
import static net.cylalix.app.upload.filemanager.FilePickerTesting.idle;
import static net.cylalix.app.upload.filemanager.FilePickerTesting.row;
import static net.cylalix.app.upload.filemanager.FilePickerTesting.rowView;
import static net.cylalix.app.upload.filemanager.FilePickerTesting.rows;
import static net.cylalix.app.upload.filemanager.FilePickerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilePickerTesting.ShadowParcelledResult.class)
public class FileManageActivityTest {

    private ActivityController<FileManageActivity> controller;

    @After
    public void tearDown() {
        // The refused-permission test also stores its controller, so it is torn down here as well.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        FileManageActivity.pathList.clear();
    }

    @Test
    public void chatTabsListTheWeChatAndQqFiles() throws Exception {
        // The second argument is a modification time in seconds, so report.pdf (2000) comes before
        // notes.txt (1000); setup.exe is not listed.
        file("Download/WeiXin/report.pdf", 2000);
        file("Download/WeiXin/setup.exe", 3000);
        file("tencent/QQfile_recv/notes.txt", 1000);
        FileManageActivity activity = launch(5);

        // Each row reads as title plus source label; the all-files tab shows both chat sources.
        assertEquals(Arrays.asList("report.pdf 微信", "notes.txt QQ"), rows(page(activity, 0)));
        activity.findViewById(R.id.wx).performClick();
        // The WeChat button moves the pager to page 1.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(Arrays.asList("report.pdf 微信"), rows(page(activity, 1)));
        activity.findViewById(R.id.qq).performClick();
        assertEquals(Arrays.asList("notes.txt QQ"), rows(page(activity, 2)));
    }

    @Test
    public void tickingStopsAtTheLimitAndConfirmReturnsTheTickedPaths() throws Exception {
        File pdf = file("Download/WeiXin/report.pdf", 2000);
        file("tencent/QQfile_recv/notes.txt", 1000);
        // A limit of 1 means the second tick must be refused.
        FileManageActivity activity = launch(1);
        RecyclerView all = page(activity, 0);

        row(all, 0).performClick();
        idle();
        // The confirm button shows ticked count over limit, and the info line shows the ticked
        // total size. file() writes the path's own bytes, so report.pdf is 26 bytes long.
        assertEquals("确定(1/1)", ((TextView) activity.findViewById(R.id.confirm)).getText().toString());
        assertEquals("已选：" + FileUtil.formatFileSize(pdf.length()),
                ((TextView) activity.findViewById(R.id.info)).getText().toString());
        // the WeChat tab shows the same file ticked
        assertTrue(((CheckBox) row(page(activity, 1), 0).findViewById(R.id.checkbox)).isChecked());

        row(all, 1).performClick();
        idle();
        assertEquals("最多选择1个文件", ShadowToast.getTextOfLatestToast());
        // The refused row's checkbox stays clear, not ticked and then undone.
        assertFalse(((CheckBox) row(all, 1).findViewById(R.id.checkbox)).isChecked());

        activity.findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList(pdf.getAbsolutePath()), result.getStringArrayListExtra("paths"));
        // The parent id given to launchForResult comes back in the result beside the paths.
        assertEquals("p1", result.getStringExtra("parentId"));
    }

    @Test
    public void aTabWhoseViewIsRebuiltStillShowsTheTicks() throws Exception {
        file("Download/WeiXin/report.pdf", 2000);
        FileManageActivity activity = launch(5);
        // as a pager does with a page it takes off and puts back
        FragmentManager fm = activity.getSupportFragmentManager();
        // The tag is the one a fragment pager gives page 1; detaching and attaching it throws away
        // its view and builds a new one.
        Fragment wx = fm.findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        fm.beginTransaction().detach(wx).commitNow();
        fm.beginTransaction().attach(wx).commitNow();
        RecyclerView list = page(activity, 1);

        // The tick is made after the rebuild, so the new list must still receive tick updates.
        row(page(activity, 0), 0).performClick();
        idle();
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void theSizeCapCountsTheFileBeingTickedOnlyInTheCurrentPicker() throws Exception {
        // The exact sizes drive the cap: 7000, 3000 and 4000 bytes.
        File big = sized("Download/WeiXin/big.pdf", 7000);
        File three = sized("Download/WeiXin/three.pdf", 3000);
        File four = sized("Download/WeiXin/four.pdf", 4000);
        // A max length of -1 puts no cap on size, so the 7000-byte file can be ticked.
        FileManageActivity first = launch(5, -1);
        RecyclerView all = page(first, 0);
        row(all, rows(all).indexOf("big.pdf 微信")).performClick();
        first.findViewById(R.id.confirm).performClick();
        assertEquals(Arrays.asList(big.getAbsolutePath()), shadowOf(first).getResultIntent().getStringArrayListExtra("paths"));
        // The first picker is torn down before the second is launched, since controller will be
        // overwritten.
        controller.pause().stop().destroy();

        FileManageActivity second = launch(5, 5000);
        all = page(second, 0);
        List<String> names = rows(all);
        // With a 5000-byte cap, four.pdf (4000) fits, but adding three.pdf makes 7000 and is
        // refused. big.pdf from the first picker does not count, or even four.pdf alone (11000)
        // would be refused.
        row(all, names.indexOf("four.pdf 微信")).performClick();
        idle();
        row(all, names.indexOf("three.pdf 微信")).performClick();
        idle();
        assertEquals("文件长度超过限制", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(four.getAbsolutePath()), FileManageActivity.pathList);
        // Unticking four.pdf frees its 4000 bytes, so three.pdf (3000) now fits alone.
        row(all, names.indexOf("four.pdf 微信")).performClick();
        idle();
        row(all, names.indexOf("three.pdf 微信")).performClick();
        idle();
        assertEquals(Arrays.asList(three.getAbsolutePath()), FileManageActivity.pathList);
    }

    @Test
    public void storageBrowserOpensAFolderAndComesBack() throws Exception {
        File pdf = file("docs/a.pdf", 500);
        file("docs/b.exe", 500);
        file("c.txt", 100);
        FileManageActivity activity = launch(5);

        activity.findViewById(R.id.show_popup).performClick();
        // The popup's storage entry moves the pager to the storage browser page and hides the tab
        // bar.
        activity.popupWindow.getContentView().findViewById(R.id.sdcard).performClick();
        idle();
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertEquals("内部存储", ((TextView) activity.findViewById(R.id.p_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
        RecyclerView list = page(activity, 3);
        List<String> root = rows(list);
        // In the root listing the plain file c.txt comes after the docs folder.
        assertEquals("c.txt", root.get(root.size() - 1));
        int docs = root.indexOf("docs");

        row(list, docs).performClick();
        // Opening a folder loads in the background, so the test waits until the rows differ from
        // the root listing.
        waitFor(() -> !rows(list).equals(root));
        // Inside a folder, row 0 is the way back, and b.exe is left out.
        assertEquals(Arrays.asList("返回内部存储", "a.pdf"), rows(list));
        row(list, 1).performClick();
        assertEquals(Arrays.asList(pdf.getAbsolutePath()), FileManageActivity.pathList);

        row(list, 0).performClick();
        // Going back is done once row 0 is no longer a back row; the root listing must match the
        // earlier one.
        waitFor(() -> !rows(list).get(0).startsWith("返回"));
        assertEquals(root, rows(list));
    }

    @Test
    public void refusedStoragePermissionClosesThePicker() {
        // No storage permission is granted here, so the picker first shows its tips dialog, tagged
        // "tag".
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileManageActivity.launchForResult(host, 1, "p1");
        controller = Robolectric.buildActivity(FileManageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        FileManageActivity activity = controller.get();
        idle();
        DialogFragment tips = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        tips.getDialog().findViewById(R.id.btn_next).performClick();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The refusal is fed in directly with the request code the activity itself used.
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        assertEquals("无法打开,请查看是否打开读写手机存储权限", ShadowToast.getTextOfLatestToast());
    }

    private FileManageActivity launch(int limit) {
        // A max length of -1 means no size cap.
        return launch(limit, -1);
    }

    /** As a caller starts it: through launchForResult, with storage already granted. */
    private FileManageActivity launch(int limit, long maxLength) {
        // Storage is granted before launch, so the picker loads files without asking.
        shadowOf(EyuApplication.I).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileManageActivity.launchForResult(host, limit, "p1", maxLength);
        // The controller is kept so tearDown can pause, stop and destroy the activity.
        controller = Robolectric.buildActivity(FileManageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        return controller.get();
    }

    private static File sized(String path, int size) throws Exception {
        // file() gives the folders and a placeholder; the rewrite then sets the exact length as
        // zero bytes.
        File file = file(path, 100);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** The list of a pager page, once its files have loaded. */
    private static RecyclerView page(FileManageActivity activity, int position) {
        // Pages are found by the tag a fragment pager gives each page.
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
        // until the files (not the loading view) are in
        waitFor(() -> rowView(list, 0) != null && rowView(list, 0).findViewById(R.id.title) != null);
        return list;
    }
}
