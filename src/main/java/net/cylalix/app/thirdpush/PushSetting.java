package net.cylalix.app.thirdpush;

/**
 * 厂商推送注册
 */
public class PushSetting {

    public void initPush() {
    }
}
