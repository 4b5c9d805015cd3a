package com.tencent.qcloud.tuikit.tuicontact.bean;

/**
 * Stand-in for TUIKit's FriendApplicationBean: a pending friend application (who asks, and the
 * words they sent).
 */
public class FriendApplicationBean {
    private final String userId;
    private final String addWording;

    public FriendApplicationBean(String userId, String addWording) {
        this.userId = userId;
        this.addWording = addWording;
    }

    public String getUserId() {
        return userId;
    }

    public String getAddWording() {
        return addWording;
    }
}
