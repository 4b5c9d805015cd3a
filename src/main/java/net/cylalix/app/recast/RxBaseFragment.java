/*
 * Gives fragments a class-name tag and one reusable loading dialog. The dialog is created on first
 * show, and it is shown only while the host activity exists and is not finishing.
 */
package net.cylalix.app.recast;

import androidx.fragment.app.Fragment;

import net.cylalix.app.eyu.R;
import net.cylalix.app.widget.LoadingDialog;

/**
 * Fragment基类：TAG和加载对话框（与RxBaseActivity相同）
 */
public class RxBaseFragment extends Fragment {

    /**
     * TAG 标签，为当前的class 的SimpleName
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * 加载对话框
     */
    private LoadingDialog mLoadingDialog;

    public void showLoadingDialog() {
        // Returns early when there is no activity or it is finishing, because the dialog needs a
        // live window.
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(getActivity(), R.style.Loading);
        mLoadingDialog.setMessage("加载中…");
        // Skipping show when the dialog is already up makes repeated calls harmless.
        if (!mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            // Dismiss keeps the dialog object, so the next show reuses it.
            mLoadingDialog.dismiss();
        }
    }
}
