/*
 * Logs the current user into the Tencent IM service. getIMSig reads the stored user's session id
 * and asks a gateway for a user signature. On a "000000" reply it hands the returned user id and
 * signature to loginIM. loginIM calls TUILogin; on success it posts an "IMLoginSuccess" event,
 * notifies the callback and then fetches the IM profile so the face URL can be saved on the stored
 * user. Login failures are sorted by code into an event, a log line, an SDK init task or the
 * callback's fail method. The remaining helpers register an SDK listener, log out, and compare the
 * stored IM identifier with the SDK's logged-in user.
 */
package net.cylalix.app.im;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuicore.util.UserUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.EyuPreference;
import net.cylalix.app.MyEyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.http.subscriber.BaseSubscriber;
import net.cylalix.app.task.TaskDispatcher;
import net.cylalix.app.upload.TencentCloudUploadUtils;
import net.cylalix.app.upload.http.HttpApi;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.SPUtils;
import net.cylalix.app.utils.log.Log;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class IMLoginUtils {


    /**
     * Kept in ascending order, which Arrays.binarySearch requires.
     */
    public static final int[] errorCode = {
            6206, 60004, 60005, 70001, 70002, 70003, 70005, 70009, 70013, 70014, 70016, 70052,
    };

    public static void getIMSig(final CallBack callBack) {
        // The stored user is dereferenced directly, so calling this with no user stored throws a
        // NullPointerException before any request is made.
        String usessionid = MyEyuApplication.I.getJyUser().getUsessionid();
        getSign(usessionid, callBack);
    }

    private static void getSign(String usessionid, final CallBack callBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("usessionid", usessionid);
        // The request runs on the io scheduler and its result is delivered on the Android main
        // thread, so doOnNext, onError and every CallBack method reached from them run on the main
        // thread.
        HttpApi.Instanse().getTimService(TencentCloudUploadUtils.opengatewayUrl).getUserSigByUsessionid(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ResponseBody>() {
                    @Override
                    public void doOnNext(ResponseBody result) {
                        try {
                            // The body can be read only once; an IOException here falls into the
                            // catch below like any other parse failure.
                            String tempStr = result.string();
                            JSONObject jsonObject = new JSONObject(tempStr);
                            String retCode = jsonObject.optString("retCode");
                            // Any retCode other than "000000" is routed to onError, which tells the
                            // callback getTokenFail.
                            if ("000000".equals(retCode)) {
                                // optJSONObject returns null when "data" is missing, and the next
                                // line then throws a NullPointerException, which the catch turns
                                // into getTokenFail.
                                JSONObject data = jsonObject.optJSONObject("data");
                                String userSig = data.optString("userSig");
                                String userId = data.optString("userId");
                                int expire = data.optInt("expire");
                                long createTime = data.optLong("createTime");
                                // The id is saved before the emptiness check, so an empty or
                                // missing userId still overwrites the stored "identifier" with an
                                // empty string.
                                EyuPreference.I().putString("identifier", userId);
                                if (!EmptyUtils.isEmpty(userSig) && !EmptyUtils.isEmpty(userId)) {
                                    loginIM(userId, userSig, callBack);
                                } else {
                                    throw new Exception("sig identifier null");
                                }
                            } else {
                                throw new Exception("request error");
                            }
                        } catch (Exception e) {
                            // Routing parse errors and bad retCodes through the subscriber's own
                            // onError means they reach getTokenFail the same way network errors
                            // do.
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        if (callBack != null) {
                            callBack.getTokenFail();
                        }
                    }

                });
    }

    /**
     * callBack may be null; each branch checks it before use.
     */
    public static void loginIM(final String identifier, String sig, final CallBack callBack) {
        TUILogin.login(identifier, sig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // The event is posted before the callback and the profile fetch run.
                EventBus.getDefault().post("IMLoginSuccess");
                if (callBack != null) {
                    callBack.success();
                }
                // The profile lookup uses the stored user's IM identifier, not this identifier
                // argument.
                initJyUserInfromIM(identifier);
            }

            @Override
            public void onError(final int code, final String desc) {
                // In the 6208 and 70398 branches no CallBack method is called, so a caller waiting
                // on the callback gets no answer for these codes.
                if (code == 6208) {
                    // 签名失效
                    EventBus.getDefault().post("IMSigInvalidate");
                } else if (code == 70398) {
                    Log.e("IM帐号数超限。如需创建多于100个帐号，请将应用升级为专业版（测试环境）");
                } else {
                    // For codes 1 and 6017 an InitIMTask is queued and sdkNotInit is reported; the
                    // login itself is not retried here.
                    if (code == 1 || code == 6017) {
                        InitIMTask initIMTask = new InitIMTask();
                        TaskDispatcher.createInstance(MyEyuApplication.I).addTask(initIMTask).start();
                        if (callBack != null) {
                            callBack.sdkNotInit();
                        }
                    } else {
                        Arrays.binarySearch(errorCode, code);
                        if (callBack != null) {
                            callBack.fail(code, desc);
                        }

                    }

                }
            }
        });
    }

    public static void initLoginStatusListener() {
        // Being kicked offline posts the same "IMSigInvalidate" event that loginIM posts for code
        // 6208, so one subscriber can handle both.
        V2TIMManager.getInstance().addIMSDKListener(new V2TIMSDKListener() {
            @Override
            public void onKickedOffline() {
                EventBus.getDefault().post("IMSigInvalidate");
            }

            @Override
            public void onUserSigExpired() {
                ToastUtil.toastLongMessage("");
            }
        });
    }

    /**
     * 获取当前用户的IM资料，并保存头像地址和IM用户信息
     *
     * @param identifier IMId
     */
    public static String[] initJyUserInfromIM(String identifier) {
        String targetIMId = MyEyuApplication.I.getJyUser().getImIdentifier();
        // Nothing writes to this array, and it is returned before the asynchronous lookup
        // finishes, so callers always get two null entries.
        String[] targetIDs = new String[2];
        List<String> userIDList = new ArrayList<>();
        userIDList.add(targetIMId);

        V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMSendCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                for (int i = 0; i < v2TIMUserFullInfos.size(); i++) {
                    V2TIMUserFullInfo v2TIMUserFullInfo = v2TIMUserFullInfos.get(0);
                    JyUser jyUser = MyEyuApplication.I.getJyUser();
                    if (EmptyUtils.isNotEmpty(jyUser)) {
                        // Only the face URL is copied onto the stored user, which is saved under
                        // "eyu.user"; the full SDK profile is saved separately under
                        // "eyu.user_new".
                        jyUser.setFaceUrl(v2TIMUserFullInfo.getFaceUrl());
                        MyEyuApplication.I.saveObject(jyUser, "eyu.user");
                        UserUtils.getInstance().saveObject(v2TIMUserFullInfo, "eyu.user_new");


                    }
                }
            }

            @Override
            public void onProgress(int i) {

            }
        });

        return targetIDs;
    }

    public static void logout(final boolean isForceOffline) {
        JyUser user = MyEyuApplication.I.getJyUser();
        // The "last_request_custom" value is reset to 0 before the SDK logout starts, whatever the
        // logout's outcome. Both SDK callbacks are empty, so the result is not reported to anyone.
        SPUtils.getInstance().put("last_request_custom", 0L);
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }


    /**
     * 判断 IM 是否已登录
     *
     * @return true 已登录； false 未登录
     */
    public static boolean isIMLogin() {
        JyUser userInfo = MyEyuApplication.I.getJyUser();
        // A stored user with a null IM identifier throws here. When no one is logged in to the
        // SDK, getLoginUser does not equal the identifier and the result is false.
        return (userInfo != null && userInfo.getImIdentifier().equals(V2TIMManager.getInstance().getLoginUser()));
    }

    /**
     * For each login attempt, one of these methods is called, except after codes 6208 and 70398.
     */
    public interface CallBack {
        void success();

        /**
         * Receives the SDK code and description for every login error not handled by another
         * branch.
         */
        void fail(int errorCode, String errorMsg);

        /**
         * The signature request failed, so no login was tried.
         */
        void getTokenFail();

        /**
         * Called after an SDK init task has been queued for codes 1 and 6017; the caller must
         * start the login again itself.
         */
        void sdkNotInit();
    }
}
