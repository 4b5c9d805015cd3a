/*
 * Checks IMLoginUtils against ImStandIn and a GatewayServer. Start-up through InitIMTask signs in
 * with a signature from the gateway and saves the user's profile, and an unknown session ends in
 * getTokenFail. loginIM goes down its error branches before SDK init and with a refused signature,
 * and both a kick and logout end the IM login. Posted collects the string events sent on the
 * default EventBus, registered before each test and unregistered after it. Calls records which
 * CallBack method ran.
 */
package net.cylalix.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.MyEyuApplication;
import net.cylalix.app.task.TaskDispatcher;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.stub.ImStandIn;
import net.cylalix.stub.UserSig;
import net.cylalix.stub.gateway.GatewayServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMLoginUtilsTest extends ImTestBase {

    public static class Posted {
        public final List<String> events = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            events.add(event);
        }
    }

    /** Records which CallBack method the login called. */
    static class Calls implements IMLoginUtils.CallBack {
        final List<String> calls = new ArrayList<>();

        public void success() {
            calls.add("success");
        }

        public void fail(int errorCode, String errorMsg) {
            calls.add("fail " + errorCode);
        }

        public void getTokenFail() {
            calls.add("getTokenFail");
        }

        public void sdkNotInit() {
            calls.add("sdkNotInit");
        }
    }

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty event list.
     */
    private final Posted posted = new Posted();
    private GatewayServer gateway;

    @Before
    public void register() {
        EventBus.getDefault().register(posted);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(posted);
        // Only the first two tests start a gateway, so it can be null here.
        if (gateway != null) {
            gateway.stop();
        }
    }

    @Test
    public void startUpLogsTheUserInWithTheGatewaysSigAndSyncsTheProfile() throws Exception {
        gateway = new GatewayServer(new File(GatewayServer.DEFAULT_DATA_DIR));
        gateway.start(0);
        // Maps session "s-7" to IM user "jg_7", the same pair that saveUser writes to the cached
        // app user below.
        gateway.putSession("s-7", "jg_7");
        // Both static base URLs are pointed at the gateway here. The refused-signature test sets
        // only TencentCloudUploadUtils.opengatewayUrl.
        TencentCloudUploadUtils.opengatewayUrl = EyuApplication.opengatewayUrl = gateway.getUrl();
        // The profile that start-up is expected to copy into the saved objects checked at the end.
        ImStandIn.setUserProfile("jg_7", "张老师", "http://127.0.0.1/face/jg_7.png");
        saveUser("s-7", "jg_7");

        // Runs start-up through the dispatcher the way the app does, instead of calling loginIM
        // directly.
        TaskDispatcher.createInstance(MyEyuApplication.I).addTask(new InitIMTask()).start();
        // Polls up to 500 times 20 ms, about 10 s. Each round idles the main looper so that
        // callbacks posted to the main thread can run.
        for (int i = 0; i < 500 && !posted.events.contains("IMLoginSuccess"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(posted.events.contains("IMLoginSuccess"));
        assertTrue(IMLoginUtils.isIMLogin());
        // The IM profile is expected under "eyu.user_new". The face URL is expected merged into
        // "eyu.user", which is checked through its Gson form.
        V2TIMUserFullInfo profile = (V2TIMUserFullInfo) MyEyuApplication.I.readObject("eyu.user_new");
        assertEquals("张老师", profile.getNickName());
        assertTrue(new Gson().toJson(MyEyuApplication.I.readObject("eyu.user")).contains("face/jg_7.png"));
    }

    @Test
    public void aRefusedSignatureRequestTellsTheCaller() throws Exception {
        gateway = new GatewayServer(new File(GatewayServer.DEFAULT_DATA_DIR));
        gateway.start(0);
        TencentCloudUploadUtils.opengatewayUrl = gateway.getUrl();
        // The gateway was given no "s-unknown" session, so it refuses to sign.
        saveUser("s-unknown", "jg_7");
        Calls calls = new Calls();
        IMLoginUtils.getIMSig(calls);
        for (int i = 0; i < 500 && calls.calls.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback, and it is getTokenFail.
        assertEquals("[getTokenFail]", calls.calls.toString());
    }

    @Test
    public void loginErrorsBranchAsWritten() {
        // before the SDK is initialised: sdkNotInit, and the SDK is initialised again
        Calls early = new Calls();
        // No InitIMTask has run in this test, so the SDK is not yet initialised.
        IMLoginUtils.loginIM("jg_7", UserSig.sign("jg_7"), early);
        assertEquals("[sdkNotInit]", early.calls.toString());
        // A positive app id shows that this branch also starts SDK initialisation.
        assertTrue(ImStandIn.sdkAppId() > 0);

        // a sig the service refuses: "IMSigInvalidate", the callback hears nothing
        Calls forged = new Calls();
        IMLoginUtils.loginIM("jg_7", "forged-sig", forged);
        // The event list holds only this one event, so nothing else was posted.
        assertEquals("[IMSigInvalidate]", posted.events.toString());
        assertTrue(forged.calls.isEmpty());
        // No user is left logged in after the refused login.
        assertNull(V2TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void kickedOfflinePostsSigInvalidateAndLogoutEndsTheSession() {
        // Uses the base class login, which runs InitIMTask and signs in through the gateway's
        // signer.
        login("jg_7");
        // A kick has to send IMSigInvalidate and also clear the login flag.
        ImStandIn.kickOffline("jg_7");
        assertTrue(posted.events.contains("IMSigInvalidate"));
        assertFalse(IMLoginUtils.isIMLogin());

        login("jg_7");
        assertTrue(IMLoginUtils.isIMLogin());
        // Logout is checked on a fresh login so that its effect is not masked by the kick.
        IMLoginUtils.logout(true);
        assertFalse(IMLoginUtils.isIMLogin());
    }
}
