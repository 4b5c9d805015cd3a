package com.tencent.qcloud.tuikit.tuigroup.presenter;

import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.ui.interfaces.IGroupMemberLayout;

import net.cylalix.stub.ImStandIn;

/**
 * Stand-in for the app's TUIKit copy's GroupInfoPresenter: changes the group's name or notice in
 * the in-memory IM service (net.cylalix.stub.ImStandIn) and in the screen's GroupInfo. The layout
 * hears onGroupInfoModified(value, 1) for a name, (value, 2) for a notice, or (value, 18) when the
 * change failed (not initialised or logged in, no such group, not the owner), after a toast.
 */
public class GroupInfoPresenter {
    public static final int MODIFY_GROUP_NAME = 1;
    public static final int MODIFY_GROUP_NOTICE = 2;
    public static final int MODIFY_FAILED = 18;

    private final IGroupMemberLayout layout;
    private GroupInfo groupInfo;

    public GroupInfoPresenter(IGroupMemberLayout layout) {
        this.layout = layout;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void modifyGroupName(String name) {
        modify(name, MODIFY_GROUP_NAME);
    }

    public void modifyGroupNotice(String notice) {
        modify(notice, MODIFY_GROUP_NOTICE);
    }

    private void modify(String value, int type) {
        int error = ImStandIn.refusal();
        GroupInfo group = groupInfo == null ? null : ImStandIn.group(groupInfo.getId());
        if (error == 0 && group == null) {
            error = ImStandIn.ERR_NO_SUCH_GROUP;
        } else if (error == 0 && !group.isOwner()) {
            error = ImStandIn.ERR_NOT_GROUP_OWNER;
        }
        if (error != 0) {
            ToastUtil.toastLongMessage("修改失败：" + ImStandIn.errorText(error));
            layout.onGroupInfoModified(value, MODIFY_FAILED);
            return;
        }
        if (type == MODIFY_GROUP_NAME) {
            group.setGroupName(value);
            groupInfo.setGroupName(value);
        } else {
            group.setNotice(value);
            groupInfo.setNotice(value);
        }
        layout.onGroupInfoModified(value, type);
    }
}
