/*
 * Robolectric tests for FileManageActivityV6's file picker, opened through launchForResult on a
 * host activity. Files are laid out with FilePickerTesting.file; the list helper takes the pager's
 * first child, title reads the title bar text, and back clicks the bar's back button and idles.
 * Folder rows open a new page that back removes. File rows toggle a selection that counts against
 * the limit together with entries already in the static resourcesBeans map. Confirm returns local
 * paths and cloud resources in the result intent.
 */
package net.cylalix.app.ui;

import static net.cylalix.app.upload.filemanager.FilePickerTesting.file;
import static net.cylalix.app.upload.filemanager.FilePickerTesting.idle;
import static net.cylalix.app.upload.filemanager.FilePickerTesting.row;
import static net.cylalix.app.upload.filemanager.FilePickerTesting.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.upload.filemanager.FilePickerTesting;
import net.cylalix.app.widget.TitleActionBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Installs the shadow class from FilePickerTesting for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilePickerTesting.ShadowParcelledResult.class)
public class FileManageActivityV6Test {

    private ActivityController<FileManageActivityV6> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aFolderOpensAsAPageAndBackPopsIt() throws Exception {
        // b.exe is never listed, so only the pdf is expected inside docs.
        File pdf = file("docs/a.pdf", 500);
        file("docs/b.exe", 500);
        file("c.txt", 100);
        // A limit of two, which the confirm label shows as the denominator.
        FileManageActivityV6 activity = launch(2);
        assertEquals("选择文件", title(activity));
        assertEquals(Arrays.asList("docs", "c.txt"), rows(list(activity)));

        // Row 0 is the folder, listed ahead of c.txt; clicking it shows its contents and sets the
        // title to the folder name.
        row(list(activity), 0).performClick();
        idle();
        assertEquals("docs", title(activity));
        assertEquals(Arrays.asList("a.pdf"), rows(list(activity)));
        TextView size = row(list(activity), 0).findViewById(R.id.size);
        assertEquals(FileUtil.formatFileSize(pdf.length()), size.getText().toString());
        // Clicking a file row selects it, so the label reads one of two.
        row(list(activity), 0).performClick();
        idle();
        assertEquals("确定(1/2)", ((TextView) activity.findViewById(R.id.confirm)).getText().toString());

        back(activity);
        assertEquals("选择文件", title(activity));
        assertEquals(Arrays.asList("docs", "c.txt"), rows(list(activity)));
        // On the root page, back finishes the screen instead of popping a page.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cloudItemsCountAgainstTheLimitAndConfirmReturnsEverything() throws Exception {
        File txt = file("c.txt", 100);
        file("d.pdf", 200);
        FileManageActivityV6 activity = launch(2);
        ResourcesBean resource = new ResourcesBean();
        resource.setResId("r1");
        resource.setFileLength(1024);
        // A cloud resource put in the static map before any click counts as one selection.
        FileManageActivityV6.resourcesBeans.put("r1", resource);

        row(list(activity), 0).performClick();
        idle();
        // One local file plus the cloud resource makes 2/2, and the info line sums 1024 bytes with
        // the text file's length.
        assertEquals("确定(2/2)", ((TextView) activity.findViewById(R.id.confirm)).getText().toString());
        assertEquals("已选：" + FileUtil.formatFileSize(1024 + txt.length()),
                ((TextView) activity.findViewById(R.id.info)).getText().toString());
        // The second row would exceed the limit, so it is refused with the limit toast and its
        // checkbox stays unchecked.
        row(list(activity), 1).performClick();
        idle();
        assertEquals("最多选择2个文件", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) row(list(activity), 1).findViewById(R.id.checkbox)).isChecked());

        activity.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // paths holds only the local file; the cloud resource comes back in resources and resList,
        // while resInfos stays empty.
        assertEquals(Arrays.asList(txt.getAbsolutePath()), result.getStringArrayListExtra("paths"));
        assertEquals("r1", ((Map<String, ResourcesBean>) result.getSerializableExtra("resources")).get("r1").getResId());
        assertTrue(((Map<?, ?>) result.getSerializableExtra("resInfos")).isEmpty());
        assertEquals("r1", ((List<ResourcesBean>) result.getSerializableExtra("resList")).get(0).getResId());
    }

    /** As a caller starts it: launchForResult asks for storage, granted here, then starts it. */
    private FileManageActivityV6 launch(int limit) {
        // With storage granted, launchForResult goes straight on to start the picker.
        shadowOf(EyuApplication.I).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FileManageActivityV6.launchForResult(host, limit, "p1");
        controller = Robolectric.buildActivity(FileManageActivityV6.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        idle();
        return controller.get();
    }

    private static RecyclerView list(FileManageActivityV6 activity) {
        // The visible list is the pager's first child.
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.viewPager)).getChildAt(0);
    }

    private static String title(FileManageActivityV6 activity) {
        TitleActionBar bar = activity.findViewById(R.id.actionbar);
        // The title text is the bar's second child; back uses the first.
        return ((TextView) bar.getChildAt(1)).getText().toString();
    }

    /** The title bar's back button. */
    private static void back(FileManageActivityV6 activity) {
        ((TitleActionBar) activity.findViewById(R.id.actionbar)).getChildAt(0).performClick();
        idle();
    }
}
