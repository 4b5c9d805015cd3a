package com.baidu.cloud.media.player;

/**
 * Stand-in for the Baidu cloud player SDK (not served): the app's credentials for the player.
 */
public class BDCloudMediaPlayer {

    private static String appId;
    private static String accessKey;

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAK(String ak) {
        accessKey = ak;
    }
}
