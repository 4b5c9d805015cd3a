/*
 * Shows a non-cancelable dialog that explains a set of Android permissions, with cancel and next
 * buttons. Callers use showDialog, which stores the permission names in the fragment arguments and
 * keeps the two button listeners on the instance. Once the view exists, the arguments are read,
 * the rows are looked up, and a row is made visible for each recognised permission. Either button
 * dismisses the dialog first and then calls its listener if one is set.
 */
package net.cylalix.app.ui;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.ScreenUtils;

public class PermissionTipsDialogFragment extends BaseDialogFragment implements View.OnClickListener{
    /**
     * Permission names taken from the arguments. This stays null when no arguments were given.
     */
    private String[] permissions;
    /**
     * The button callbacks are held only on this instance, not in the arguments. An instance
     * rebuilt by the framework therefore has them null, and its buttons only dismiss.
     */
    private View.OnClickListener btnCancelListener;
    private View.OnClickListener btnNextListener;

    LinearLayout llPermission1;
    LinearLayout llPermission2;
    LinearLayout llPermission3;
    LinearLayout llPermission4;
    LinearLayout llPermission5;
    LinearLayout llPermission6;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            permissions = getArguments().getStringArray("permissions");
        }
        // The rows must be looked up before setPermissionNameAndTips uses them.
        initView(view);
        setPermissionNameAndTips();
    }

    private void initView(View parentView) {
        llPermission1 = parentView.findViewById(R.id.ll_permission1);
        llPermission2 = parentView.findViewById(R.id.ll_permission2);
        llPermission3 = parentView.findViewById(R.id.ll_permission3);
        llPermission4 = parentView.findViewById(R.id.ll_permission4);
        llPermission5 = parentView.findViewById(R.id.ll_permission5);
        llPermission6 = parentView.findViewById(R.id.ll_permission6);
        parentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        parentView.findViewById(R.id.btn_next).setOnClickListener(this);
    }

    public static void showDialog(FragmentManager fragmentManager, String[] permissions, View.OnClickListener onCancelClickListener, View.OnClickListener onNextClickListener) {
        PermissionTipsDialogFragment fragment = new PermissionTipsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("permissions", permissions);
        fragment.setArguments(bundle);
        fragment.setBtnNextListener(onNextClickListener);
        fragment.setBtnCancelListener(onCancelClickListener);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added under the tag "tag" with no container. Committing with state loss
        // allowed lets this run even after the host has saved its state.
        fragmentTransaction.add(fragment, "tag");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setPermissionNameAndTips() {
        // Rows are only switched to visible here, never hidden, so an unrecognised permission
        // leaves the layout untouched. Example: {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
        // CAMERA} shows row 1 for both storage entries and row 2 for the camera.
        if (permissions != null && permissions.length != 0) {
            for (String permission : permissions) {
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    llPermission1.setVisibility(View.VISIBLE);
                } else if (Manifest.permission.CAMERA.equals(permission)) {
                    llPermission2.setVisibility(View.VISIBLE);
                } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    llPermission3.setVisibility(View.VISIBLE);
                } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                    llPermission4.setVisibility(View.VISIBLE);
                } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    llPermission6.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setBtnCancelListener(View.OnClickListener btnCancelListener) {
        this.btnCancelListener = btnCancelListener;
    }

    private void setBtnNextListener(View.OnClickListener btnNextListener) {
        this.btnNextListener = btnNextListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(that, R.style.BackgroundDimEnabledDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog takes 85% of the screen width and wraps its content height. For example, a
        // 1080 px wide screen gives 918 px.
        params.width = (int)(ScreenUtils.getScreenWidth(getContext()) * 0.85f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        // Back presses and outside taps cannot close the dialog, so it ends only through one of
        // the two buttons.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override protected int getLayoutId() {
        return R.layout.dialog_permission_tips;
    }

    @Override public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            // The dialog is dismissed before the callback runs. A missing listener just leaves it
            // closed.
            dismissAllowingStateLoss();
            if (btnCancelListener != null) {
                btnCancelListener.onClick(view);
            }
        } else if (view.getId() == R.id.btn_next) {
            dismissAllowingStateLoss();
            if (btnNextListener != null) {
                btnNextListener.onClick(view);
            }
        }
        // Click tracking runs for every click, whichever view it came from.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
