/*
 * Robolectric tests for the start decisions of LaunchActivity. Covered are the consent dialog on
 * first run, the stored "PrivacyPolicy" flag that skips it, a warning dialog for an emulator
 * fingerprint, and the policy link that opens PrivacyActivity. launch() builds the activity
 * through setup(), and startedClass() turns the next recorded intent into a class name, or null
 * when none was started.
 */
package net.cylalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.ui.PrivacyActivity;
import net.cylalix.app.ui.PrivacyPolicyDialog;
import net.cylalix.app.webview.TrainMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private LaunchActivity launch() {
        // After setup() the activity has shown whatever dialog it decides on, so tests read it
        // right away with getLatestDialog.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        return controller.get();
    }

    private static String startedClass(LaunchActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, which lets refusal tests assert with assertNull.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunAsksConsentAndConfirmOpensTheMainShell() {
        LaunchActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.confirm).performClick();

        // Confirming stores true under "PrivacyPolicy", the same flag the next test sets to skip
        // the dialog.
        assertTrue(EyuPreference.I().getBoolean("PrivacyPolicy", false));
        assertEquals(TrainMainActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentGivenBeforeSkipsTheDialog() {
        EyuPreference.I().putBoolean("PrivacyPolicy", true);
        LaunchActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(TrainMainActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void refusingConsentCloses() {
        LaunchActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancelling finishes the activity, leaves the flag false and starts nothing.
        assertFalse(EyuPreference.I().getBoolean("PrivacyPolicy", false));
        assertNull(startedClass(activity));
    }

    @Test
    public void riskyDeviceWarnsIgnoreGoesOnAndOkCloses() {
        EyuPreference.I().putBoolean("PrivacyPolicy", true);
        // With consent already given, this generic emulator-style fingerprint brings up the risk
        // warning instead of going straight on.
        ShadowBuild.setFingerprint("generic/sdk_gphone/generic:15/test");

        LaunchActivity ignored = launch();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("风险提示", ((TextView) warning.findViewById(R.id.title)).getText().toString());
        // In the warning the roles are the other way round from the consent dialog: cancel goes on
        // to the main shell, and confirm closes.
        warning.findViewById(R.id.cancel).performClick();
        assertEquals(TrainMainActivity.class.getName(), startedClass(ignored));

        // The fingerprint is still set, so a second launch in the same test shows the warning
        // again.
        LaunchActivity refused = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(refused.isFinishing());
        assertNull(startedClass(refused));
    }

    @Test
    public void privacyLinkOpensThePolicyPageWhoseBackStepsThroughHistory() {
        LaunchActivity activity = launch();
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.hint);
        Spanned text = (Spanned) hint.getText();
        // Finds the clickable span covering the first character of the policy link text in the
        // hint and clicks it.
        int start = text.toString().indexOf("《隐私政策》");
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(hint);

        // The page is started from the application context, so the intent is read from the
        // application's shadow, not the activity's.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        // SysWebView wraps a platform WebView, reached through getView.
        WebView inner = (WebView) ((net.cylalix.app.webview.SysWebView) page.findViewById(R.id.webView)).getView();
        assertEquals(page.getString(R.string.privacy_policy), shadowOf(inner).getLastLoadedUrl());

        // While the WebView can go back, the back key calls goBack once and the page stays. Once
        // it cannot, back finishes the page.
        shadowOf(inner).setCanGoBack(true);
        page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(inner).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(inner).setCanGoBack(false);
        page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
