/*
 * Builds and shows modal tip dialogs from layout resources, wiring a confirm button and an
 * optional cancel button to caller callbacks and reporting each button click to
 * SensorsDataAutoTrackHelper. There are two kinds of dialog. The dialog_common_tips form hands the
 * Dialog to an OnDialogClickListener and returns it, leaving dismissal to the callback. The
 * dialog_exit_group form dismisses itself on either button and sets its width from the screen
 * width. The remaining overloads fill in defaults and pass through to the two builders, and each
 * call ends by showing the dialog.
 */
package net.cylalix.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import net.cylalix.app.eyu.R;

public class MessageDialogUtils {
	public static void showTipsDialog(Context mContext, CharSequence title, String tips,
									  String cancel, String confirm, final OnClickListener listener) {
		// Adapts a plain OnClickListener: both buttons dismiss the dialog, and only confirm runs
		// doNext(), after the dismissal; with a null listener the dialog just closes.
		showTipsDialog(mContext, title, tips, cancel, confirm, new OnDialogClickListener() {
			@Override
			public void confirm(Dialog mDialog) {
				mDialog.dismiss();
				if (listener != null) {
					listener.doNext();
				}
			}

			@Override
			public void cancel(Dialog mDialog) {
				mDialog.dismiss();
			}
		});
	}

	public static Dialog showTipsDialog(Context mContext, CharSequence title, String tips,
										String cancel, String confirm, final OnDialogClickListener listener) {
		// Buttons in this form never dismiss on their own; the OnDialogClickListener receives the
		// dialog and decides, so with a null listener both buttons only record the click and the
		// dialog stays open. The returned Dialog lets the caller close it later.
		final Dialog mDialog = new Dialog(mContext, R.style.dialogStyle);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_common_tips, null);
		TextView tipsTitle = view.findViewById(R.id.title);
		TextView tipsView = view.findViewById(R.id.tips);
		TextView cancelBtn = view.findViewById(R.id.cancel);
		TextView confirmBtn = view.findViewById(R.id.confirm);

		// Title, tips and cancel views are hidden when EmptyUtils reports their text empty, while
		// the confirm button is always shown; text is set afterwards regardless of visibility.
		if (EmptyUtils.isEmpty(title)) {
			tipsTitle.setVisibility(View.GONE);
		}

		if (EmptyUtils.isEmpty(tips)) {
			tipsView.setVisibility(View.GONE);
		}

		if (EmptyUtils.isEmpty(cancel)) {
			cancelBtn.setVisibility(View.GONE);
		}

		tipsTitle.setText(title);
		tipsView.setText(tips);
		cancelBtn.setText(cancel);
		confirmBtn.setText(confirm);

		mDialog.setContentView(view);
		mDialog.show();

		cancelBtn.setOnClickListener(v -> {
			if (listener != null) {
				listener.cancel(mDialog);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});

		confirmBtn.setOnClickListener(v -> {
			if (listener != null) {
				listener.confirm(mDialog);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});

		return mDialog;
	}  
	
	public static void showTipsDialog(Context mContext, CharSequence title,
			String confirm, boolean isCancel, final OnClickListener listener) {
		// One-button form: the empty cancel text goes through the isEmpty check in the builder,
		// and isCancel decides whether the back key can cancel the dialog.
		showTipsDialog(mContext, title, "", confirm, isCancel, listener, false);
	}

	public static void showTipsDialog(Context mContext, CharSequence title,
			String confirm) {
		showTipsDialog(mContext, title, "", confirm, true, null, false);
	}
	
	public static void showTipsDialog(Context mContext, CharSequence title,
			String cancel, String confirm, final OnClickListener listener) {
		showTipsDialog(mContext, title, cancel, confirm, true, listener, false);
	}

	public static void showTipsDialog(Context mContext, CharSequence title,
			final OnClickListener listener) {
		showTipsDialog(mContext, title, "取消", "确定", true, listener, false);
	}

	/**
	 * 生成提示对话框
	 */
	public static void showTipsDialog(Context mContext, CharSequence title,
			String cancel, String confirm, boolean isCancel, final OnClickListener listener, boolean isLandscapeAll){
		final Dialog mDialog = new Dialog(mContext, R.style.dialogStyle);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_exit_group, null);
		TextView tipsTitle = view.findViewById(R.id.title);
		TextView cancelBtn = view.findViewById(R.id.cancel);
		TextView confirmBtn = view.findViewById(R.id.confirm);

		if (EmptyUtils.isEmpty(cancel)) {
			cancelBtn.setVisibility(View.GONE);
		}

		tipsTitle.setText(title);
		cancelBtn.setText(cancel);
		confirmBtn.setText(confirm);

		mDialog.setContentView(view);
		mDialog.setCancelable(isCancel);
		mDialog.show();
		WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //注：获取对话框自身的参数

		// Window attributes are read after show(), the width is overwritten, then written back;
		// for example, on a 1080-pixel-wide screen 0.85 gives 918 px and 0.45 gives 486 px, with
		// the int cast truncating any fraction.
		p.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * (isLandscapeAll ? 0.45 : 0.85)); //宽度设置为屏幕的0.45或0.85
		mDialog.getWindow().setAttributes(p); //设置生效

		cancelBtn.setOnClickListener(v -> {
			mDialog.dismiss();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});

		// Confirm dismisses the dialog and then runs doNext() if a listener was given, while
		// cancel only dismisses.
		confirmBtn.setOnClickListener(v -> {
			mDialog.dismiss();
			if (listener != null) {
				listener.doNext();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});
	}

	// 退出群组的提示框
	public static void showExitGroupDialog(Context mContext,final OnClickListener listener){
		// The fixed message goes into the title slot of the dialog_exit_group layout.
		showTipsDialog(mContext,"群内暂无教师用户可被转让为群主，退出后该群将直接被解散","取消","确定",true,listener,false);
	}

	// 带取消事件的对话框
	public static void showTipsDialogWithCancelEvent(Context mContext, CharSequence title,
													 String cancel, String confirm, final OnConfirmCancelListener listener) {
		// Uses the same layout and 0.85 width as the builder above, but never calls setCancelable,
		// and its listener hears about both buttons.
		final Dialog mDialog = new Dialog(mContext, R.style.dialogStyle);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_exit_group, null);
		TextView tipsTitle = view.findViewById(R.id.title);
		TextView cancelBtn = view.findViewById(R.id.cancel);
		TextView confirmBtn = view.findViewById(R.id.confirm);

		if (EmptyUtils.isEmpty(cancel)) {
			cancelBtn.setVisibility(View.GONE);
		}

		tipsTitle.setText(title);
		cancelBtn.setText(cancel);
		confirmBtn.setText(confirm);

		mDialog.setContentView(view);
		mDialog.show();
		WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //注：获取对话框自身的参数

		p.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85); //宽度设置为屏幕的0.85
		mDialog.getWindow().setAttributes(p); //设置生效

		cancelBtn.setOnClickListener(v -> {
			mDialog.dismiss();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});

		confirmBtn.setOnClickListener(v -> {
			mDialog.dismiss();
			if (listener != null) {
				listener.confirm();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});

		// This replaces the cancel listener set just above, because a View keeps only one
		// OnClickListener; the effective cancel action dismisses and then calls listener.cancel().
		cancelBtn.setOnClickListener(v -> {
			mDialog.dismiss();
			if (listener != null) {
				listener.cancel();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});

	}

	public static void showTipsDialogWithCancelEvent(Context mContext, CharSequence title,
													 final OnConfirmCancelListener listener) {
		showTipsDialogWithCancelEvent(mContext, title, "取消", "确定", listener);
	}

	// 确认按钮点击事件接口
	public interface OnClickListener {
		void doNext();
	}

	// 带确认和取消回调的点击事件接口
	public interface OnConfirmCancelListener {
		// 确认后执行事件
		void confirm();

		// 取消后执行事件
		void cancel();
	}

	/**
	 * Receives the open Dialog so the implementer chooses whether and when to dismiss it.
	 */
	public interface OnDialogClickListener {

		void confirm(Dialog mDialog);

		void cancel(Dialog mDialog);
	}
}
