/*
 * Base activity that adds one lazily created loading dialog and returns itself from getActivity,
 * typed as RxBaseActivity for subclasses.
 */
package net.cylalix.app.ui;

import android.os.Bundle;

import net.cylalix.app.eyu.R;
import net.cylalix.app.widget.LoadingDialog;

public class RxBaseActivity extends BaseActivity {

	/**
	 * TAG 标签，为当前的class 的SimpleName
	 */
	protected final String TAG = getClass().getSimpleName();

	/**
	 * 加载对话框
	 */
	private LoadingDialog mLoadingDialog;

	@Override
	protected void  onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	/**
	 * The dialog is created once and reused; later calls only change its message, and nothing
	 * happens once the activity is finishing.
	 */
	@Override
	public void showLoadingDialog(String msg) {
		if(isFinishing()) return;
		if (mLoadingDialog == null)
			mLoadingDialog = new LoadingDialog(this, R.style.Loading);
		mLoadingDialog.setMessage(msg);
		if (!mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	@Override
	public void showLoadingDialog() {
		showLoadingDialog("加载中…");

	}

	/**
	 * Does nothing if the dialog was never created.
	 */
	@Override
	public void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public RxBaseActivity getActivity()
	{
		return this;
	}
}
