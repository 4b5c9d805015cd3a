package com.tencent.qcloud.tuicore.component.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.component.action.PopMenuAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TUIKit's pop Menu: a popup list of actions under an anchor view, built in code.
 */
public class Menu {
    private final Activity activity;
    private final View anchor;
    private final PopupWindow popup;
    private List<PopMenuAction> actions = new ArrayList<>();

    public Menu(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
        popup = new PopupWindow(activity);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
    }

    public void setMenuAction(List<PopMenuAction> actions) {
        this.actions = actions;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show() {
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < actions.size(); i++) {
            final int position = i;
            final PopMenuAction action = actions.get(i);
            TextView item = new TextView(activity);
            item.setText(action.getActionName());
            item.setTextColor(Color.BLACK);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(pad, pad, pad, pad);
            item.setCompoundDrawablePadding(pad);
            item.setCompoundDrawablesWithIntrinsicBounds(action.getIconResId(), 0, 0, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing an item only calls its listener and leaves the popup open, whereas
                    // TUIKit's menu dismisses itself, so the listener has to call hide() to close
                    // it.
                    if (action.getActionClickListener() != null) {
                        action.getActionClickListener().onActionClick(position, action);
                    }
                }
            });
            list.addView(item);
        }
        popup.setContentView(list);
        popup.showAsDropDown(anchor);
    }

    public void hide() {
        popup.dismiss();
    }
}
