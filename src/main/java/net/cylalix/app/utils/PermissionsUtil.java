/*
 * Requests runtime permissions through RxPermissions, first showing an explanatory
 * PermissionTipsDialogFragment when any still-ungranted permission is storage, camera, microphone
 * or coarse location. A request passes through request and then createPermissionTipsDialog, which
 * keeps only ungranted permissions. It then reaches showPermissionTipsDialog, which either shows
 * the tips fragment or asks at once. The fragment's next button asks for the ungranted set, and
 * its cancel button reports onCancel. The static IS_SHOWING_DIALOG flag is shared across calls: it
 * is set when the tips fragment is chosen and cleared by either of its buttons.
 */
package net.cylalix.app.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.ui.PermissionTipsDialogFragment;

public class PermissionsUtil {
    public final static int REQUEST_CODE_RECORD_AUDIO = 100;
    public final static int REQUEST_CODE_RECORD_MIC = 101;
    public final static int REQUEST_CODE_RECORD_VIDEO = 102;
    public static final String[] PEIMISSIONS_RECORD_AUDIO = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    public static String[] PERMISSIONS_RECORD_VIDEO = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    public static String[] PERMISSIONS_TAKE_PICTURE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    };

    public static String[] PERMISSIONS_WIFI_INFO = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static boolean IS_SHOWING_DIALOG = false;//权限提示框

    private static void requestImpl(FragmentActivity mActivity, final RequestListener listener,
                                String... permissions) {
        final RxPermissions mRxPermission = new RxPermissions(mActivity);
        // requestEachCombined emits one Permission for the whole set, granted only when every
        // permission in it is granted, so the listener gets a single result.
        mRxPermission.requestEachCombined(permissions).subscribe(permission -> {
            if (listener != null) {
                listener.onResult(permission.granted);
            }
        });
    }

    public static void requestWrite(FragmentActivity mActivity, final RequestListener listener) {
        request(mActivity, listener,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestInstall(FragmentActivity mActivity, final RequestListener listener) {
        // REQUEST_INSTALL_PACKAGES is not in the tips list, so on its own it does not set the flag
        // that shows the explanatory dialog.
        request(mActivity, listener,
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    public static void request(FragmentActivity mActivity, final RequestListener listener,
                               String... permissions) {
        createPermissionTipsDialog(mActivity, listener, permissions);
    }

    //如果每次都弹出提示框太烦了，要做筛选
    private static void createPermissionTipsDialog(FragmentActivity mActivity, final RequestListener listener,
                                                   final String[] permissions) {
        List<String> unAuthorizePermissionsList = new ArrayList<>();
        // Filters out permissions that are already granted; for example, with storage granted and
        // camera not, only camera reaches the dialog and the system prompt.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                unAuthorizePermissionsList.add(permission);
            }
        }

        int unAuthorizePermissionCount = unAuthorizePermissionsList.size();
        if (unAuthorizePermissionCount > 0) {
            showPermissionTipsDialog(mActivity, listener, unAuthorizePermissionsList.
                    toArray(new String[unAuthorizePermissionCount]));
        } else {
            // When all are already granted, the full list still goes through RxPermissions, which
            // reports granted without prompting, so the listener is called the same way on both
            // paths.
            requestImpl(mActivity, listener, permissions);
        }
    }

    private static void showPermissionTipsDialog(FragmentActivity mActivity,
                                                 final RequestListener listener,
                                                 final String[] permissions) {
        // One matching permission is enough to show the tips fragment for the whole ungranted set.
        for (String permission : permissions) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) ||
                    Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ||
                    Manifest.permission.CAMERA.equals(permission) ||
                    Manifest.permission.RECORD_AUDIO.equals(permission) ||
                    Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
            ) {
                IS_SHOWING_DIALOG = true;
                break;
            }
        }

        if (IS_SHOWING_DIALOG) {
            PermissionTipsDialogFragment.showDialog(mActivity.getSupportFragmentManager(), permissions,
                    getCancelClickListener(listener), getNextClickListener(mActivity, listener, permissions));
        } else {
            requestImpl(mActivity, listener, permissions);
        }
    }

    private static OnClickListener getCancelClickListener(final RequestListener listener) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                IS_SHOWING_DIALOG = false;
                // Cancel reports onCancel and never requests, so the listener must be non-null on
                // this path.
                listener.onCancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    private static OnClickListener getNextClickListener(FragmentActivity mActivity,
                                                        final RequestListener listener, final String[] permissions) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                IS_SHOWING_DIALOG = false;
                // Next requests only the ungranted subset chosen earlier.
                requestImpl(mActivity, listener, permissions);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    public interface RequestListener {

        void onResult(boolean success);

        void onCancel();
    }
}
