/*
 * Robolectric tests that build TrainMainActivity with Robolectric.setupActivity, feed it input and
 * check what it loads into its WebView, which toasts and notifications it shows, and whom the IM
 * SDK reports as logged in. Input arrives as back-key events, strings posted on the default
 * EventBus, messages delivered through ImStandIn, or a call on the page's "android" JavaScript
 * interface. Each test idles the main looper before asserting so that tasks posted to it have run.
 * The cached user lives under the "eyu.user" key of EyuApplication.I, and two tests start a
 * GatewayServer and put its URL in TencentCloudUploadUtils.opengatewayUrl.
 */
package net.cylalix.app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUILogin;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.utils.ActivityUtil;
import net.cylalix.stub.ImStandIn;
import net.cylalix.stub.UserSig;
import net.cylalix.stub.gateway.GatewayServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrainMainActivityTest {

    @Before
    public void setUp() {
        // activityStack is a static field that outlives each test, so it is emptied before every
        // test.
        ActivityUtil.activityStack.clear();
    }

    @After
    public void tearDown() {
        // @After runs even when a test failed, so ImStandIn is reset before the next test in every
        // case.
        ImStandIn.reset();
    }

    /**
     * getWebView() returns an object whose getView() is the platform WebView, and only that
     * WebView has the Robolectric shadow that records loaded URLs and JavaScript interfaces.
     */
    private static WebView inner(TrainMainActivity activity) {
        return (WebView) activity.getWebView().getView();
    }

    @Test
    public void loadsTheWebAppAndTwoBacksWithinTwoSecondsExit() {
        TrainMainActivity activity = Robolectric.setupActivity(TrainMainActivity.class);
        // The first URL loaded is the web_app_url string resource.
        assertEquals(activity.getString(R.string.web_app_url), shadowOf(inner(activity)).getLastLoadedUrl());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Moves the main looper's clock 5 seconds ahead before the first press, well past the
        // two-second window the test name refers to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first press only shows this toast with the app name and leaves the activity open.
        assertEquals("再按一次退出" + activity.getString(R.string.app_name) + "APP", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes 500 ms later, inside two seconds, so it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signatureInvalidLogsOutOfImAndTellsThePage() {
        JyUser user = new Gson().fromJson("{\"usessionid\":\"s1\",\"imIdentifier\":\"u1\"}", JyUser.class);
        EyuApplication.I.saveObject(user, "eyu.user");
        TrainMainActivity activity = Robolectric.setupActivity(TrainMainActivity.class);
        // onError throws, so a failed IM login fails the test instead of passing silently.
        TUILogin.login("u1", UserSig.sign("u1"), new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        // Idles so login work queued on the main looper completes before getLoginUser is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u1", V2TIMManager.getInstance().getLoginUser());

        // After this event and an idle, the test expects IM logout, the page told through
        // javascript:mothed.accountLogout(), a toast, and the activity still open.
        EventBus.getDefault().post("IMSigInvalidate");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(V2TIMManager.getInstance().getLoginUser());
        assertEquals("javascript:mothed.accountLogout()", shadowOf(inner(activity)).getLastLoadedUrl());
        assertEquals("账号在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void imLoginWithoutAPushInTheIntentStillTellsThePageOfNewMessages() {
        // setupActivity is given no intent, so the launch intent carries no push data.
        TrainMainActivity activity = Robolectric.setupActivity(TrainMainActivity.class);
        ImStandIn.login("u1", UserSig.sign("u1"));
        EventBus.getDefault().post("IMLoginSuccess");

        // A message from u2 to u1 arriving after IMLoginSuccess must make the activity load
        // javascript:mothed.refreshNotifications() into the page.
        ImStandIn.deliverMessage("u1", "u2", null, "你好", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:mothed.refreshNotifications()", shadowOf(inner(activity)).getLastLoadedUrl());
    }

    @Test
    public void theUserThePageHandsOverIsCachedAndLogsInToImThroughTheGateway() throws Exception {
        // The gateway maps session s2 to IM user u2, and the static opengatewayUrl is set to its
        // URL before the activity is created.
        GatewayServer gateway = new GatewayServer(new File(GatewayServer.DEFAULT_DATA_DIR));
        gateway.start(0);
        try {
            gateway.putSession("s2", "u2");
            TencentCloudUploadUtils.opengatewayUrl = gateway.getUrl();
            TrainMainActivity activity = Robolectric.setupActivity(TrainMainActivity.class);
            // The page's bridge is fetched from the WebView shadow under the name "android" it was
            // registered with.
            BaseBrowserActivity.JsInterface page =
                    (BaseBrowserActivity.JsInterface) shadowOf(inner(activity)).getJavascriptInterface("android");
            // as the page calls it: off the main thread
            Thread call = new Thread(() -> page.setUser("{\"usessionid\":\"s2\",\"imIdentifier\":\"u2\"}"));
            // join only waits for setUser to return; the IM login it sets off finishes later,
            // hence the polling below.
            call.start();
            call.join();
            // Polls every 20 ms for up to 30 seconds, idling the main looper each time; the
            // assertion after the loop fails if u2 never logged in.
            long end = System.currentTimeMillis() + 30000;
            while (!"u2".equals(V2TIMManager.getInstance().getLoginUser()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("u2", V2TIMManager.getInstance().getLoginUser());
            // setUser must also have cached the page's user, with session s2, under "eyu.user".
            assertEquals("s2", ((JyUser) EyuApplication.I.readObject("eyu.user")).getUsessionid());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            gateway.stop();
        }
    }

    @Test
    public void imLoginAtLoadSyncsTheUnreadCountAndAServiceMessageNotifiesBackIntoTheShell() throws Exception {
        GatewayServer gateway = new GatewayServer(new File(GatewayServer.DEFAULT_DATA_DIR));
        gateway.start(0);
        try {
            // Here the user is cached before the activity starts, so it must log in to IM at load
            // with no call from the page.
            gateway.putSession("s1", "u1");
            TencentCloudUploadUtils.opengatewayUrl = gateway.getUrl();
            EyuApplication.I.saveObject(new Gson().fromJson(
                    "{\"usessionid\":\"s1\",\"imIdentifier\":\"u1\"}", JyUser.class), "eyu.user");
            TrainMainActivity activity = Robolectric.setupActivity(TrainMainActivity.class);
            long end = System.currentTimeMillis() + 30000;
            while (!"u1".equals(V2TIMManager.getInstance().getLoginUser()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Once logged in, the last script loaded into the page reports an unread count of 0.
            assertEquals("javascript:mothed.setIMUnReadCount(0)", shadowOf(inner(activity)).getLastLoadedUrl());

            // The assertions below expect the notification text to come from entity.content in
            // this JSON, which is sent as UTF-8 bytes.
            String ext = "{\"entity\":{\"sender\":\"xwpxjgpt_10000\",\"content\":\"你有一条新通知\"}}";
            ImStandIn.deliverMessage("u1", "xwpxjgpt_10000", null, "通知", "系统通知", ext.getBytes("UTF-8"));
            shadowOf(Looper.getMainLooper()).idle();

            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // get(0) takes the first notification and throws IndexOutOfBoundsException if none was
            // posted.
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("系统通知", shadowOf(notification).getContentTitle().toString());
            assertEquals("你有一条新通知", shadowOf(notification).getContentText().toString());
            // The tap PendingIntent must be immutable; apps targeting Android 12 or later must
            // declare mutability.
            assertTrue(shadowOf(notification.contentIntent).isImmutable());
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(TrainMainActivity.class.getName(), tap.getComponent().getClassName());
            // Tapping reopens TrainMainActivity with the ext string unchanged, in the "ext" entry
            // of the "IMdata" bundle extra.
            assertEquals(ext, tap.getBundleExtra("IMdata").getString("ext"));
        } finally {
            gateway.stop();
        }
    }
}
