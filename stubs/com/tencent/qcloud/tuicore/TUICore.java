package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;

import net.cylalix.stub.ImStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for TUIKit's TUICore: an in-memory event bus (its registry is kept by
 * net.cylalix.stub.ImStandIn) and a router that starts an activity by its simple class name among
 * the activities the app's manifest declares.
 */
public class TUICore {
    private static final String TAG = "TUICore";

    public static void registerEvent(String key, String subKey, ITUINotification notification) {
        String event = key + "/" + subKey;
        List<ITUINotification> list = ImStandIn.EVENTS.get(event);
        if (list == null) {
            list = new ArrayList<>();
            ImStandIn.EVENTS.put(event, list);
        }
        if (!list.contains(notification)) {
            list.add(notification);
        }
    }

    public static void unRegisterEvent(String key, String subKey, ITUINotification notification) {
        List<ITUINotification> list = ImStandIn.EVENTS.get(key + "/" + subKey);
        if (list != null) {
            list.remove(notification);
        }
    }

    public static void notifyEvent(String key, String subKey, Map<String, Object> param) {
        List<ITUINotification> list = ImStandIn.EVENTS.get(key + "/" + subKey);
        if (list == null) {
            return;
        }
        for (ITUINotification notification : new ArrayList<>(list)) {
            notification.onNotifyEvent(key, subKey, param);
        }
    }

    /** Starts the declared activity whose class is named {@code activityName}; logs if none is. */
    public static void startActivity(String activityName, Bundle param) {
        Context context = TUILogin.getAppContext();
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            activities = null;
        }
        if (activities != null) {
            for (ActivityInfo info : activities) {
                if (info.name.equals(activityName) || info.name.endsWith("." + activityName)) {
                    Intent intent = new Intent();
                    intent.setClassName(context, info.name);
                    if (param != null) {
                        intent.putExtras(param);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }
        }
        Log.e(TAG, "startActivity: no activity named " + activityName);
    }
}
