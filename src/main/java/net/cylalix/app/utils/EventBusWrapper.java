/*
 * Checks the default EventBus before each call, because registering the same subscriber twice
 * makes EventBus throw.
 */
package net.cylalix.app.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus注册、注销，重复调用不出错
 */
public class EventBusWrapper {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unRegister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
