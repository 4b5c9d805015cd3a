package com.tencent.liteav.basic;

/**
 * Stand-in for TUIRoom's UserModel (with the app's room title): the user who enters a room.
 */
public class UserModel {
    public String userId;
    public String userName;
    public String userAvatar;
    public String title;
}
