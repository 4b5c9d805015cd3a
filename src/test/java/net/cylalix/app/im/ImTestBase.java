package net.cylalix.app.im;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import net.cylalix.app.MyEyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.task.TaskDispatcher;
import net.cylalix.stub.ImStandIn;
import net.cylalix.stub.UserSig;

import org.junit.After;

/**
 * IM tests: the app user in the cache the app reads, IM start-up and login the way the app does
 * them, and the in-memory IM service emptied after each test.
 */
public abstract class ImTestBase {

    @After
    public void resetIm() {
        // Users, friends, messages and applications would otherwise carry over into the next test.
        ImStandIn.reset();
    }

    /**
     * Only usessionid and imIdentifier are filled. "eyu.user" is the cache key the app reads the
     * user from.
     */
    protected static void saveUser(String usessionid, String imIdentifier) {
        JyUser user = new Gson().fromJson("{\"usessionid\":\"" + usessionid + "\",\"imIdentifier\":\""
                + imIdentifier + "\"}", JyUser.class);
        MyEyuApplication.I.saveObject(user, "eyu.user");
    }

    /** Starts IM (InitIMTask) and logs the app user {@code userId} in with a sig the gateway would sign. */
    protected static void login(String userId) {
        // InitIMTask must run first, or loginIM answers sdkNotInit. The null callback means
        // nothing hears the result.
        TaskDispatcher.createInstance(MyEyuApplication.I).addTask(new InitIMTask()).start();
        saveUser("s-" + userId, userId);
        IMLoginUtils.loginIM(userId, UserSig.sign(userId), null);
        // Login results are posted to the main looper, so idling it makes the login settle before
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of every shown TextView under {@code view}, one a line. */
    protected static String texts(View view) {
        // GONE and INVISIBLE views add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView is a leaf; subclasses such as buttons count as text too.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
