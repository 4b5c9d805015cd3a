/*
 * Push registration point; initPush has an empty body and registers nothing.
 */
package net.cylalix.app.thirdpush;

/**
 * 厂商推送注册。厂商推送通道（小米、华为、OPPO、vivo等）是设备上的系统服务，本构建不带它们的SDK，
 * 离线消息只经IM的角标和通知送达，这里没有可注册的通道。
 */
public class PushSetting {

    public void initPush() {
    }
}
