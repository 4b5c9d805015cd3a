package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMSDKListener;

import net.cylalix.stub.ImStandIn;

/**
 * Stand-in for TUIKit's TUILogin: initialises the in-memory IM service (net.cylalix.stub.ImStandIn)
 * with an app id and logs in with a user sig that net.cylalix.stub.UserSig must accept. Login
 * errors: 6017 before init, 6208 for a sig that does not verify, 70398 past the account limit.
 */
public class TUILogin {

    /** Answers false (and stays uninitialised) for an app id that is not positive. */
    public static boolean init(Context context, int sdkAppId, V2TIMSDKListener listener) {
        return ImStandIn.init(context, sdkAppId, listener);
    }

    public static void login(String userId, String userSig, V2TIMCallback callback) {
        int error = ImStandIn.login(userId, userSig);
        if (error != 0) {
            callback.onError(error, ImStandIn.errorText(error));
            return;
        }
        callback.onSuccess();
        // unread messages that arrived while logged out
        ImStandIn.notifyUnread();
    }

    public static Context getAppContext() {
        return ImStandIn.appContext();
    }
}
