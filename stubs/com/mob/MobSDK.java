package com.mob;

import android.content.Context;

/**
 * Stand-in for MobSDK (MobTech sharing, not served): the SDK is set up with the app context and
 * must be told whether the user granted the privacy policy before it may work.
 */
public class MobSDK {

    private static Context context;
    private static Boolean policyGranted;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * The callback is never called here, unlike MobSDK, which reports the submit result to it.
     */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }
}
