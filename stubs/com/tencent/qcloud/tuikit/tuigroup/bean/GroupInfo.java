package com.tencent.qcloud.tuikit.tuigroup.bean;

import com.tencent.imsdk.v2.V2TIMManager;

import java.io.Serializable;

/**
 * Stand-in for TUIKit's GroupInfo: a group's id, name, notice and owner; the logged-in user owns
 * it when the owner is that user.
 */
public class GroupInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String owner;
    private String groupName;
    private String notice;

    public GroupInfo(String id, String owner) {
        this.id = id;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public boolean isOwner() {
        return owner != null && owner.equals(V2TIMManager.getInstance().getLoginUser());
    }
}
