/*
 * Tests smaller helpers in MiscUtils, CPUCheckUtils and ActivityUtil. It covers bitmap resizing,
 * camera URIs, 64-bit detection, the static activity stack, notification building below Android O,
 * and APK install intents. setUp resets shared static state before each test, because
 * ActivityUtil.activityStack outlives single tests.
 */
package net.cylalix.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.FileProviderReset;
import net.cylalix.app.eyu.R;
import net.cylalix.app.ui.PrivacyActivity;
import net.cylalix.app.ui.ServiceAgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MiscUtilsTest {

    @Before
    public void setUp() {
        FileProviderReset.reset();
        // Activities started by earlier tests would otherwise stay on the static stack and shift
        // the counts and current-activity checks.
        ActivityUtil.activityStack.clear();
    }

    @Test
    public void resizeFitsBothBoundsAndKeepsSmallBitmaps() {
        // The scale is the smaller of the two bound ratios. Here it is min(800/900, 2000/1000) ≈
        // 0.889, which gives a width of 800 and a height of 1000 × 0.889 = 888.9, truncated to
        // 888.
        Bitmap tall = MiscUtils.resizeBitmap(Bitmap.createBitmap(900, 1000, Bitmap.Config.ARGB_8888), 800, 2000);
        assertEquals(800, tall.getWidth());
        assertEquals(888, tall.getHeight());
        // Both ratios are 0.25 here, so 4000×3000 shrinks to 1000×750 and keeps its 4:3 shape.
        Bitmap wide = MiscUtils.resizeBitmap(Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888), 1000, 1000);
        assertEquals(1000, wide.getWidth());
        assertEquals(750, wide.getHeight());
        Bitmap small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A bitmap already within both bounds must come back as the same instance, not a copy.
        assertSame(small, MiscUtils.resizeBitmap(small, 100, 100));
    }

    @Test
    public void cameraUriGoesThroughTheAppsFileProvider() {
        File photo = new File(EyuApplication.I.getExternalFilesDir(""), "camera/p.jpg");
        assertEquals("content://net.cylalix.app.eyu.trainingjg.fileprovider/external_files/camera/p.jpg",
                MiscUtils.getCameraUri(EyuApplication.I, photo).toString());
    }

    @Test
    public void cpuCheckPicksTheApkBits() {
        // 64-bit is decided by ro.product.cpu.abilist64: a non-empty list means 64-bit, an empty
        // one 32-bit. reset restores the real properties for later tests.
        ShadowSystemProperties.override("ro.product.cpu.abilist64", "arm64-v8a");
        assertTrue(CPUCheckUtils.is64Bit(EyuApplication.I));
        ShadowSystemProperties.override("ro.product.cpu.abilist64", "");
        assertFalse(CPUCheckUtils.is64Bit(EyuApplication.I));
        ShadowSystemProperties.reset();
    }

    @Test
    public void activityStackFinishesAllButTheBottomTwoAndByClass() {
        // Each set-up activity is pushed onto ActivityUtil's stack, so the fourth is on top and
        // counts as the current activity.
        Activity first = Robolectric.setupActivity(PrivacyActivity.class);
        Activity second = Robolectric.setupActivity(PrivacyActivity.class);
        Activity third = Robolectric.setupActivity(ServiceAgreementActivity.class);
        Activity fourth = Robolectric.setupActivity(PrivacyActivity.class);
        assertSame(fourth, ActivityUtil.currentActivity());

        // Only the two oldest entries survive; the third and fourth are asked to finish.
        ActivityUtil.finishAllActivityExceptFirst();
        assertFalse(first.isFinishing());
        assertFalse(second.isFinishing());
        assertTrue(third.isFinishing());
        assertTrue(fourth.isFinishing());

        ActivityUtil.removeActivity(fourth);
        // Four entries were pushed and only fourth was removed, so finishing alone did not take
        // third off the stack.
        assertEquals(3, ActivityUtil.activityStack.size());
        // Finishing by class reaches the oldest PrivacyActivity at the bottom of the stack.
        ActivityUtil.finishActivity(PrivacyActivity.class);
        assertTrue(first.isFinishing());
    }

    @Test
    public void finishingAnActivityTakesItOffTheStackAndAnAbsentClassIsLeftAlone() {
        Activity first = Robolectric.setupActivity(PrivacyActivity.class);
        Activity second = Robolectric.setupActivity(PrivacyActivity.class);
        // Finishing a single instance also removes it from the stack, so the one below becomes
        // current.
        ActivityUtil.finishActivity(second);
        assertTrue(second.isFinishing());
        assertSame(first, ActivityUtil.currentActivity());

        // A class with no instance on the stack must finish nothing.
        ActivityUtil.finishActivity(ServiceAgreementActivity.class);
        assertFalse(first.isFinishing());
    }

    @Test
    public void notificationBuilderBuildsBelowAndroidO() {
        int sdk = Build.VERSION.SDK_INT;
        // Fakes SDK_INT as N_MR1, so the builder runs as on a device below O, where notification
        // channels do not exist. The finally block restores it so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            Notification notification = new MiscUtils().getNotificationBuilder(EyuApplication.I)
                    .setContentTitle("下载中").build();
            assertEquals("下载中", notification.extras.getString(Notification.EXTRA_TITLE));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void installerStartsFromAnyActivityAlsoAfterACancelledPermissionRequest() throws Exception {
        // Registers an installer that handles ACTION_VIEW for APKs, so the started install intent
        // resolves.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        ShadowPackageManager packageManager = shadowOf(EyuApplication.I.getPackageManager());
        packageManager.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/vnd.android.package-archive");
        packageManager.addIntentFilterForActivity(installer, filter);
        String apk = new File(EyuApplication.I.getExternalFilesDir(""), "apk/a.apk").getPath();

        // an earlier tips dialog left the flag set, so the install permission gets one too: cancelled
        PermissionsUtil.IS_SHOWING_DIALOG = true;
        // With the flag set, installing from this activity shows the permission dialog; idling
        // lets it appear so its cancel button can be clicked.
        MiscUtils.installApk(Robolectric.setupActivity(PrivacyActivity.class), apk);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

        // After that cancel, a plain Activity, not one of the app's own, must still start the
        // ACTION_VIEW install directly.
        Activity plain = Robolectric.setupActivity(Activity.class);
        MiscUtils.installApk(plain, apk);
        assertEquals(Intent.ACTION_VIEW, shadowOf(plain).getNextStartedActivity().getAction());
    }
}
