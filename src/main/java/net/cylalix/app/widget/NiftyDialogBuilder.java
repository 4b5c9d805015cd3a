/*
 * Dialog that configures itself through chained calls and can be shown directly, because the
 * builder is the dialog. The constructor inflates the layout and looks up six views by id, and
 * each with method then sets text, colour, visibility or a listener on one of them. Empty or null
 * text hides a view with GONE, so an unused title, message or button takes no space.
 */
package net.cylalix.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

/**
 * 通用对话框：标题、内容、分隔线、自定义视图和左右两个按钮，按需显示
 */
public class NiftyDialogBuilder extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final View dividerView;
    private final FrameLayout customPanel;
    private final Button leftButton;
    private final Button rightButton;

    /**
     * Every dialog uses the dialogStyle theme. A layout passed in must contain all six ids,
     * because the fields are used later without null checks.
     */
    private NiftyDialogBuilder(Context context, int layoutResId) {
        super(context, R.style.dialogStyle);
        setContentView(layoutResId);
        titleView = findViewById(R.id.nifty_title);
        messageView = findViewById(R.id.nifty_message);
        dividerView = findViewById(R.id.nifty_divider);
        customPanel = findViewById(R.id.nifty_custom_panel);
        leftButton = findViewById(R.id.nifty_button_left);
        rightButton = findViewById(R.id.nifty_button_right);
    }

    /**
     * Each call builds a new dialog; nothing is cached.
     */
    public static NiftyDialogBuilder getInstance(Context context) {
        return new NiftyDialogBuilder(context, R.layout.dialog_layout);
    }

    public static NiftyDialogBuilder getInstance(int layoutResId, Context context) {
        return new NiftyDialogBuilder(context, layoutResId);
    }

    public NiftyDialogBuilder withTitle(CharSequence title) {
        setTextOrHide(titleView, title);
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence message) {
        setTextOrHide(messageView, message);
        return this;
    }

    /**
     * @param colorString 颜色值如"#11000000"，为空时不显示分隔线
     */
    public NiftyDialogBuilder withDividerColor(String colorString) {
        if (TextUtils.isEmpty(colorString)) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on anything it cannot read.
            dividerView.setBackgroundColor(Color.parseColor(colorString));
        }
        return this;
    }

    public NiftyDialogBuilder withButtonLeftText(CharSequence text) {
        setTextOrHide(leftButton, text);
        return this;
    }

    public NiftyDialogBuilder withButtonRightText(CharSequence text) {
        setTextOrHide(rightButton, text);
        return this;
    }

    public NiftyDialogBuilder withButtonRightTextColor(int colorResId) {
        // Expects a colour resource id, not a colour value; an unknown id makes the resource
        // lookup throw.
        rightButton.setTextColor(getContext().getResources().getColor(colorResId));
        return this;
    }

    /**
     * Nothing here dismisses the dialog on click; the listener must call dismiss itself if the
     * dialog should close.
     */
    public NiftyDialogBuilder setButtonLeftClick(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
        return this;
    }

    public NiftyDialogBuilder setButtonRightClick(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
        return this;
    }

    public NiftyDialogBuilder setCustomView(View view) {
        // Clearing the panel first keeps at most one custom view. The view passed in must not
        // already have a parent, or addView throws.
        customPanel.removeAllViews();
        customPanel.addView(view);
        customPanel.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder isCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    private static void setTextOrHide(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
