/*
 * Robolectric test: a URL typed into R.id.et and a click on the view with butterknife.R.id.text
 * start MyBrowserActivity. Building that activity from the recorded intent loads the same URL into
 * the WebView inside getWebView().
 */
package net.cylalix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import net.cylalix.app.eyu.main.R;
import net.cylalix.app.webview.MyBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void typedUrlOpensInTheInAppBrowser() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        ((EditText) activity.findViewById(R.id.et)).setText("http://127.0.0.1:18080/web/test.html");
        activity.findViewById(butterknife.R.id.text).performClick();

        // Robolectric records the started intent rather than opening the browser, so the test
        // builds it itself below.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyBrowserActivity.class.getName(), started.getComponent().getClassName());
        MyBrowserActivity browser = Robolectric.buildActivity(MyBrowserActivity.class, started).setup().get();
        WebView inner = (WebView) browser.getWebView().getView();
        assertEquals("http://127.0.0.1:18080/web/test.html", shadowOf(inner).getLastLoadedUrl());
    }
}
