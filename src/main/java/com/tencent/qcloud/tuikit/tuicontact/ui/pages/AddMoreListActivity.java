package com.tencent.qcloud.tuikit.tuicontact.ui.pages;

import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;

/**
 * 添加好友（“添加更多”）页面：只由 ChatListActivity 的弹出菜单打开，而菜单只在
 * AppUtil.isGuanli() 为 true 时才有；本应用中它恒为 false，页面到不了，这里只有类名。
 */
public class AddMoreListActivity extends BaseLightActivity {
}
