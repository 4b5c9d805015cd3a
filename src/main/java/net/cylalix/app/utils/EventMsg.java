/*
 * A generic event with a text tag and two untyped values; the constructor leaves value2 null.
 */
package net.cylalix.app.utils;

/**
 * EventBus消息
 */
public class EventMsg {

    public Object value;
    public Object value2;
    public String msg;

    public EventMsg(Object value, String msg) {
        this.value = value;
        this.msg = msg;
    }
}
