package com.tencent.qcloud.tuikit.tuicontact.ui.interfaces;

import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;

import java.util.List;

/**
 * Stand-in for TUIKit's INewFriendActivity: a screen that shows the pending friend applications.
 */
public interface INewFriendActivity {
    void onDataSourceChanged(List<FriendApplicationBean> dataSource);
}
