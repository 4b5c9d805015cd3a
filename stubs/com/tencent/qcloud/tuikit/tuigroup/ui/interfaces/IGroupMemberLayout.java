package com.tencent.qcloud.tuikit.tuigroup.ui.interfaces;

import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;

/**
 * Stand-in for TUIKit's IGroupMemberLayout: a group screen that hears the group's changes.
 */
public interface IGroupMemberLayout {
    TitleBarLayout getTitleBar();

    void setParentLayout(Object parent);

    void onGroupInfoChanged(GroupInfo dataSource);

    void onGroupInfoModified(Object value, int type);
}
