/*
 * Application subclass that stores the app id and version code in EyuPreference and starts
 * analytics at launch only when privacy consent was already given. It keeps the launcher badge and
 * the IM SDK's offline push state in step with whether the app is in the foreground. Every
 * activity resume or stop posts badgeRunnable 500 ms later. In the background, the runnable
 * listens for unread-count changes and reports the total through doBackground. In the foreground,
 * it clears the badge, stops listening, calls doForeground and cancels all notifications.
 * initSwitch must run before initAppLifeCycle, because the callbacks post the badgeRunnable field
 * it creates.
 */
package net.cylalix.app;

import android.app.Activity;
import android.app.NotificationManager;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import net.cylalix.app.thirdpush.OfflineMessageDispatcher;
import net.cylalix.app.thirdpush.PushSetting;
import net.cylalix.app.utils.AnalyticsManager;
import net.cylalix.app.utils.AppUtils;
import net.cylalix.app.utils.BaseAppLifeCycle;
import net.cylalix.app.utils.MyActivityLifecycleCallbacks;

/**
 * 自定义Application
 */
public class MyEyuApplication extends EyuApplication {

    private PushSetting pushSetting = new PushSetting();

    /**
     * Static handle to the running application. It is null until onCreate runs.
     */
    public static MyEyuApplication I;
    @Override
    public void onCreate() {
        super.onCreate();
        I = this;

        EyuPreference.I().putString("APPLICATION_ID", "net.cylalix.app.eyu.trainingjg");
        EyuPreference.I().putInt("VERSION_CODE", 178);

        if (EyuPreference.I().getBoolean("PrivacyPolicy", false)) {
            AnalyticsManager.init(this);
        }

        //这里进行开关管理
        initSwitch();

        // Runs after initSwitch, so badgeRunnable is non-null by the time a lifecycle callback
        // first posts it.
        initAppLifeCycle();
    }

    private void initAppLifeCycle() {
        BaseAppLifeCycle appLifeCycle = new BaseAppLifeCycle();
        appLifeCycle.init(this, new MyActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                // The 500 ms delay makes the foreground check run after the activity change
                // settles rather than in the middle of it.
                postDelayOnUI(badgeRunnable, 500);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                postDelayOnUI(badgeRunnable, 500);
            }
        });

    }

    public Runnable badgeRunnable;//用于设置后台模式应用角标

    private void initSwitch() {
        badgeRunnable = new Runnable() {
            @Override
            public void run() {
                if (!AppUtils.isAppForeground()) {//app处于后台模式
                    V2TIMManager.getConversationManager().addConversationListener(unreadListener);
                    V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
                        @Override
                        public void onSuccess(Long aLong) {
                            // The Long unread total is turned into an int by parsing its text. A
                            // count beyond the int range would make parseInt throw.
                            V2TIMManager.getOfflinePushManager().doBackground(Integer.parseInt(String.valueOf(aLong)), new V2TIMCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(int code, String desc) {

                                }
                            });
                        }

                        @Override
                        public void onError(int i, String s) {

                        }
                    });

                } else {//app处于前台模式
                    // In the foreground the badge is reset to 0, and unread updates stop because
                    // the listener is removed.
                    OfflineMessageDispatcher.updateBadge(MyEyuApplication.this, 0);
                    V2TIMManager.getConversationManager().removeConversationListener(unreadListener);
                    V2TIMManager.getOfflinePushManager().doForeground(new V2TIMCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(int i, String s) {

                        }
                    });

                    NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
                    // Clears every notification this app has posted once the user is back in the
                    // app.
                    mNotificationManager.cancelAll();
                }
            }
        };
    }

    /**
     * While registered, which happens only in the background branch, each change to the total
     * unread count is written to the badge, cast to int.
     */
    private final V2TIMConversationListener unreadListener = new V2TIMConversationListener() {
        @Override
        public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
            //设置应用角标（离线推送判断还有多少未读）
            OfflineMessageDispatcher.updateBadge(MyEyuApplication.this, (int) totalUnreadCount);
        }
    };

    /**
     * Recreates pushSetting if it was cleared and then starts push. Nothing in onCreate calls
     * this.
     */
    public void initPush() {
        if(pushSetting == null){
            pushSetting = new PushSetting();
        }

        pushSetting.initPush();
    }
}
