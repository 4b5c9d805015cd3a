package com.tencent.imsdk.v2;

import java.io.Serializable;

/**
 * Stand-in for Tencent IM SDK's V2TIMUserFullInfo: a user's profile (id, nickname, avatar URL).
 */
public class V2TIMUserFullInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String userID;
    private String nickName;
    private String faceUrl;

    public V2TIMUserFullInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
