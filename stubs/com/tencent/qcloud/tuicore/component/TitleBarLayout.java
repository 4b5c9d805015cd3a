package com.tencent.qcloud.tuicore.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;

/**
 * Stand-in for TUIKit's TitleBarLayout (with the app's second right-hand icon): a horizontal bar,
 * built in code, of a left group (back arrow and left title), the middle title, a right group
 * (right title, hidden until used, and right icon) and a second right group (hidden until made
 * visible).
 */
public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final LinearLayout leftGroup;
    private final LinearLayout rightGroup;
    private final LinearLayout rightGroup2;
    private final TextView leftTitle;
    private final TextView middleTitle;
    private final TextView rightTitle;
    private final ImageView rightIcon;
    private final ImageView rightIcon2;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        // The attributes go only to LinearLayout. None of TUIKit's title-bar attributes are read
        // here, so a title or icon set in layout XML does not show.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(48));
        setPadding(dp(8), 0, dp(8), 0);

        // The left group gets no click listener here, so tapping the back arrow does nothing until
        // the caller sets one. TUIKit's bar finishes its activity by default.
        leftGroup = group();
        TextView back = text();
        back.setText("←");
        back.setTextSize(20);
        leftGroup.addView(back);
        leftTitle = text();
        leftGroup.addView(leftTitle);
        addView(leftGroup);

        middleTitle = text();
        middleTitle.setGravity(Gravity.CENTER);
        middleTitle.setTextSize(17);
        addView(middleTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightGroup = group();
        rightTitle = text();
        rightTitle.setPadding(dp(8), dp(4), dp(8), dp(4));
        rightTitle.setVisibility(GONE);
        rightGroup.addView(rightTitle);
        rightIcon = icon();
        rightGroup.addView(rightIcon);
        addView(rightGroup);

        rightGroup2 = group();
        rightIcon2 = icon();
        rightGroup2.addView(rightIcon2);
        rightGroup2.setVisibility(GONE);
        addView(rightGroup2);
    }

    @Override
    public void setTitle(String title, Position position) {
        if (position == Position.LEFT) {
            leftTitle.setText(title);
        } else if (position == Position.RIGHT) {
            rightTitle.setText(title);
        } else {
            middleTitle.setText(title);
        }
    }

    public LinearLayout getLeftGroup() {
        return leftGroup;
    }

    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    public TextView getRightTitle() {
        return rightTitle;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
    }

    public LinearLayout getRightGroup2() {
        return rightGroup2;
    }

    public ImageView getRightIcon2() {
        return rightIcon2;
    }

    public void setRightIcon2(int resId) {
        rightIcon2.setImageResource(resId);
    }

    public void setOnRight2ClickListener(View.OnClickListener listener) {
        rightGroup2.setOnClickListener(listener);
    }

    private LinearLayout group() {
        LinearLayout group = new LinearLayout(getContext());
        group.setOrientation(HORIZONTAL);
        group.setGravity(Gravity.CENTER_VERTICAL);
        group.setMinimumHeight(dp(48));
        return group;
    }

    private TextView text() {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.BLACK);
        return text;
    }

    private ImageView icon() {
        ImageView icon = new ImageView(getContext());
        icon.setLayoutParams(new LayoutParams(dp(32), dp(32)));
        icon.setPadding(dp(4), dp(4), dp(4), dp(4));
        return icon;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
