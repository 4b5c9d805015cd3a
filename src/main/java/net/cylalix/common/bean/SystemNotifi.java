/*
 * Serializable notice payload with getters only; its field names match the messageText and url
 * keys of the notice JSON.
 */
package net.cylalix.common.bean;

import java.io.Serializable;

/**
 * 群系统通知的内容：通知文字、详情页地址
 */
public class SystemNotifi implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageText;
    private String url;

    public String getMessageText() {
        return messageText;
    }

    public String getUrl() {
        return url;
    }
}
