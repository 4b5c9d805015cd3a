/*
 * Drives the in-app update flow against a local GatewayServer stub. publish writes a versions.json
 * entry and a matching APK file into the stub's data directory. checkForUpdate asks
 * DownloadAppUtils for the latest version and waits for a fresh update dialog. The first test
 * covers when a dialog appears and how force hides cancel. The second follows the download into an
 * install intent, both directly and through the notification's PendingIntent. startGateway must
 * run before any activity asks for versions, because it points the app's gateway URL at the stub.
 */
package net.cylalix.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.TestImages;
import net.cylalix.app.FileProviderReset;
import net.cylalix.app.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.webview.MyBrowserActivity;
import net.cylalix.stub.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadAppUtilsTest {

    /**
     * Runs before each test so file-provider state from an earlier test cannot change the content
     * URIs asserted below.
     */
    @Before
    public void resetFileProvider() {
        FileProviderReset.reset();
    }

    /**
     * MIME type the installer filter is registered for and that assertInstalls expects on the
     * install intent.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by startGateway and stopped after each test; null when a test fails before starting it.
     */
    private GatewayServer gateway;

    @After
    public void stopGateway() {
        if (gateway != null) {
            gateway.stop();
        }
    }

    /**
     * The same activity sees three published states in turn. 1.7.8 must give only the up-to-date
     * toast, 1.7.9 an optional dialog, and forced 1.7.9 a dialog without cancel.
     */
    @Test
    public void updateIsOfferedOnlyForANewerPublishedVersionAndForcedUpdateHidesCancel() throws Exception {
        File data = tmp.getRoot();
        startGateway(data);
        MyBrowserActivity activity = Robolectric.setupActivity(MyBrowserActivity.class);

        publish(data, "1.7.8", false);
        // The call with true is the one expected to toast when nothing newer is published;
        // checkForUpdate uses false.
        DownloadAppUtils.getInstance(activity).getLatestVersionInfo(true);
        TestImages.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // No dialog may exist at all for 1.7.8, so the next call's dialog is the first one shown.
        assertNull(ShadowDialog.getLatestDialog());

        publish(data, "1.7.9", false);
        Dialog offered = checkForUpdate(activity, null);
        assertEquals("发现新版本 1.7.9", ((TextView) offered.findViewById(R.id.title)).getText().toString());
        View cancel = offered.findViewById(R.id.btn_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Cancelling an optional update must only dismiss the dialog, not finish the hosting
        // activity.
        cancel.performClick();
        assertFalse(offered.isShowing());
        assertFalse(activity.isFinishing());

        // Republishes the same version with force set to true. Passing the dismissed dialog makes
        // checkForUpdate wait for a new one rather than return the old one.
        publish(data, "1.7.9", true);
        Dialog forced = checkForUpdate(activity, offered);
        assertEquals(View.GONE, forced.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void updateDownloadsTheApkAndTheNotificationInstallsIt() throws Exception {
        File data = new File(GatewayServer.DEFAULT_DATA_DIR);
        startGateway(data);
        Context app = EyuApplication.I;
        // Grants storage and install permissions and allows package installs up front, so the flow
        // reaches the download instead of stopping at a permission prompt.
        shadowOf(EyuApplication.I).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.setCanRequestPackageInstalls(true);
        // Registers a fake package-installer activity with an ACTION_VIEW filter for the APK type,
        // so the install intent resolves and is recorded as a started activity.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        packageManager.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType(APK_TYPE);
        packageManager.addIntentFilterForActivity(installer, filter);
        // Starts from a cleared isDownloading preference, since it persists across tests.
        EyuPreference.I().putBoolean("isDownloading", false);
        MyBrowserActivity activity = Robolectric.setupActivity(MyBrowserActivity.class);

        Dialog offered = checkForUpdate(activity, null);
        offered.findViewById(R.id.btn_ungrade).performClick();
        // The install activity is started only once the download has finished, so its appearance
        // marks the end of the download.
        TestImages.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // Picks the same APK variant the app should have chosen, so the downloaded bytes can be
        // compared with the matching source file.
        String bits = CPUCheckUtils.is64Bit(activity) ? "64" : "32";
        File apk = new File(FileUtil.getApkFilePath(), "eyu-jigou-1.7.9-" + bits + ".apk");
        assertArrayEquals(Files.readAllBytes(new File(data, "apk/eyu-jigou-1.7.9-" + bits + ".apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        // The download must leave no temporary file behind in the APK directory.
        assertFalse(new File(FileUtil.getApkFilePath(), "tem.apk_temp").exists());
        assertInstalls(apk, shadowOf(activity).getNextStartedActivity());
        assertEquals("点击安装", ((TextView) offered.findViewById(R.id.btn_ungrade)).getText().toString());

        // The first install start was consumed above; nothing else may have been started before
        // the notification tap.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification under the id the app is expected to post. Its content intent must
        // be immutable, and sending it, then idling the looper, must start the same install again.
        PendingIntent tap = shadowOf(notifications).getNotification(541324229).contentIntent;
        assertTrue(shadowOf(tap).isImmutable());
        tap.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertInstalls(apk, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Port 0 is passed to start; the URL the stub reports is copied into the static gateway URL
     * that the app's requests use.
     */
    private void startGateway(File data) throws Exception {
        gateway = new GatewayServer(data);
        gateway.start(0);
        TencentCloudUploadUtils.opengatewayUrl = gateway.getUrl();
    }

    /**
     * The APK's content is just the version text, enough for a byte comparison. versions.json
     * holds one entry whose apk32 and apk64 both point at that file. For example, publish(data,
     * "1.7.9", true) writes apk/1.7.9.apk and an entry with force true and title "发现新版本 1.7.9".
     */
    private static void publish(File data, String version, boolean force) throws Exception {
        File apk = new File(data, "apk/" + version + ".apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), version.getBytes(StandardCharsets.UTF_8));
        String json = "[{\"category\":\"1\",\"appType\":\"0\",\"version\":\"" + version + "\","
                + "\"title\":\"发现新版本 " + version + "\",\"updateContent\":\"修复已知问题\",\"force\":" + force
                + ",\"apk32\":\"apk/" + version + ".apk\",\"apk64\":\"apk/" + version + ".apk\"}]";
        Files.write(new File(data, "versions.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * ShadowDialog.getLatestDialog can still return the previous dialog while the new request is
     * in flight, so it waits for a showing dialog that is not previous.
     */
    private static Dialog checkForUpdate(MyBrowserActivity activity, Dialog previous) {
        DownloadAppUtils.getInstance(activity).getLatestVersionInfo(false);
        TestImages.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(previous, dialog);
        return dialog;
    }

    /**
     * The URI must go through the app's file-provider authority under external_files/apk, so an
     * installer can read the file; a plain file URI would fail the check.
     */
    private static void assertInstalls(File apk, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(APK_TYPE, intent.getType());
        assertEquals("content://net.cylalix.app.eyu.trainingjg.fileprovider/external_files/apk/" + apk.getName(),
                intent.getData().toString());
    }

}
