/*
 * Shows and dismisses one app-wide loading dialog kept in a static field, with a default message
 * for the no-text overload.
 */
package net.cylalix.app.utils;

import android.app.Activity;
import android.content.Context;

import net.cylalix.app.eyu.R;
import net.cylalix.app.widget.LoadingDialog;

/**
 * Holds at most one loading dialog; showing another dismisses the old one first.
 */
public class UIHelper {

	private static LoadingDialog dialog;

	public static void showDialog(Context context, String msg) {
		// The cast requires an Activity context; a finishing activity gets no new dialog, and any
		// earlier one stays as it is.
		if (((Activity) context).isFinishing()) {
			return;
		}
		dismissdialog();
		dialog = new LoadingDialog(context, R.style.Loading);
		dialog.setMessage(msg);
		dialog.show();
	}

	public static void showDialog(Context context) {
		UIHelper.showDialog(context, "加载中…");
	}

	public static void dismissdialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
