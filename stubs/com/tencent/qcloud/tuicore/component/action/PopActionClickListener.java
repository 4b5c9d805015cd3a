package com.tencent.qcloud.tuicore.component.action;

/**
 * Stand-in for TUIKit's PopActionClickListener: hears the choice of a pop-menu item.
 */
public interface PopActionClickListener {
    void onActionClick(int position, Object data);
}
