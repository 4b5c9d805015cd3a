package com.tencent.qcloud.tuicore.component.interfaces;

/**
 * Stand-in for TUIKit's ITitleBarLayout: a title bar whose title goes left, middle or right.
 */
public interface ITitleBarLayout {
    enum Position {
        LEFT,
        MIDDLE,
        RIGHT
    }

    void setTitle(String title, Position position);
}
