/*
 * Dialog showing a fixed loading layout. The layout must be set before the lookup, and setMessage
 * needs dialog_loading to contain a view with the id loading_message.
 */
package net.cylalix.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

/**
 * 加载框：转圈和提示文字
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_loading);
        messageView = findViewById(R.id.loading_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
