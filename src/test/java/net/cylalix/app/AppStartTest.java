/*
 * Confirms the consent dialog and builds TrainMainActivity from the intent LaunchActivity started,
 * since Robolectric records started activities instead of running them. tearDown stops the gateway
 * after the test.
 */
package net.cylalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.webview.TrainMainActivity;
import net.cylalix.stub.gateway.GatewayServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app from its launcher entry through the manifest's
 * Application, with the gateway stand-in on a free port in place of the gateway setting, walks through the
 * consent dialog, prints each screen it reaches and leaves a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private GatewayServer gateway;

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void startsThroughConsentIntoTheMainShell() throws Exception {
        gateway = new GatewayServer(new File(GatewayServer.DEFAULT_DATA_DIR));
        // Port 0 lets the system pick a free port, and getUrl then reports the actual address.
        gateway.start(0);
        // Both URL fields are set before any activity is built, so requests made during startup go
        // to this gateway.
        TencentCloudUploadUtils.opengatewayUrl = EyuApplication.opengatewayUrl = gateway.getUrl();

        // The package manager resolves the launcher activity declared in the manifest.
        Intent launcher = EyuApplication.I.getPackageManager().getLaunchIntentForPackage(EyuApplication.I.getPackageName());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        shot("1-launch", launch.getWindow().getDecorView());
        // The latest dialog is the one LaunchActivity showed while setup() ran.
        Dialog consent = ShadowDialog.getLatestDialog();
        shot("2-consent", consent.getWindow().getDecorView());

        consent.findViewById(R.id.confirm).performClick();
        // The confirm click only records the next intent, which must name TrainMainActivity.
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(TrainMainActivity.class.getName(), next.getComponent().getClassName());
        TrainMainActivity main = Robolectric.buildActivity(TrainMainActivity.class, next).setup().get();
        shot("3-main", main.getWindow().getDecorView());
        assertTrue(main.getWindow().getDecorView().isShown());
    }

    private static void shot(String name, View view) throws Exception {
        System.out.println("Screen shown: " + name + " (" + view.getContext().getClass().getName() + ")");
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1 pixel
        // even for a view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // With the NATIVE graphics mode on the class, drawing produces real pixels for the PNG.
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
