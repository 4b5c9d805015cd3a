package net.cylalix.app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import net.cylalix.app.utils.ActivityUtil;
import net.cylalix.stub.ImStandIn;
import net.cylalix.stub.UserSig;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrainMainActivityTest {

    @Before
    public void setUp() {
        ActivityUtil.activityStack.clear();
    }

    @After
    public void tearDown() {
        ImStandIn.reset();
    }

    private static WebView inner(TrainMainActivity activity) {
        return (WebView) activity.getWebView().getView();
    }

    @Test
    public void loadsTheWebAppAndTwoBacksWithinTwoSecondsExit() {
        TrainMainActivity activity = Robolectric.setupActivity(TrainMainActivity.class);
        assertEquals(activity.getString(R.string.web_app_url), shadowOf(inner(activity)).getLastLoadedUrl());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出" + activity.getString(R.string.app_name) + "APP", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signatureInvalidLogsOutOfImAndTellsThePage() {
        JyUser user = new Gson().fromJson("{\"usessionid\":\"s1\",\"imIdentifier\":\"u1\"}", JyUser.class);
        EyuApplication.I.saveObject(user, "eyu.user");
        TrainMainActivity activity = Robolectric.setupActivity(TrainMainActivity.class);
        TUILogin.login("u1", UserSig.sign("u1"), new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u1", V2TIMManager.getInstance().getLoginUser());

        EventBus.getDefault().post("IMSigInvalidate");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(V2TIMManager.getInstance().getLoginUser());
        assertEquals("javascript:mothed.accountLogout()", shadowOf(inner(activity)).getLastLoadedUrl());
        assertEquals("账号在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
