/*
 * Serializable room payload with getters only; its field names match the title and roomId keys of
 * the room JSON.
 */
package net.cylalix.common.bean;

import java.io.Serializable;

/**
 * 视通道消息的内容：标题、房间号
 */
public class Room implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String roomId;

    public String getTitle() {
        return title;
    }

    public String getRoomId() {
        return roomId;
    }
}
