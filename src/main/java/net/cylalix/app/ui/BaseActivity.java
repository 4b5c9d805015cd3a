/*
 * Gives every screen of the app a shared base that registers it with ActivityUtil on create,
 * subscribes it to EventBus on resume, and undoes both on destroy, so that a "finish_all_activity"
 * message can close it. It keeps two independent LoadingDialog instances: mLoadingDialog, and
 * dialog, whose dismiss and cancel events are forwarded to listeners the caller sets. It pins the
 * font scale to the default through getResources unless a subclass opts out. It also runs the
 * runtime-permission flow: checkPermissions finds missing permissions, then shows an explanation
 * fragment or the system prompt, and onRequestPermissionsResult reports the outcome through the
 * overridable success and failed hooks. The static lastPermsRequestCode ties each result to the
 * latest request.
 */
package net.cylalix.app.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gyf.barlibrary.ImmersionBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.ActivityUtil;
import net.cylalix.app.utils.EventMsg;
import net.cylalix.app.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends BActivity {

    public static int FLAG_DEFAULT = 0x00;
    public static int FLAG_TEACHER_AND_PARENT = 0x01;

    /**
     * Static, so one value is shared by every activity; dispWidth and dispHeight are written only
     * by getDisplayMetrics and stay 0 until it runs.
     */
    public static boolean isForeground;
    public static int dispWidth;
    public static int dispHeight;

    public BaseActivity activity;
    public Context context;

    /**
     * Static and shared by all screens: a later checkPermissions call from any activity replaces
     * it, and onRequestPermissionsResult dispatches only results carrying this code.
     */
    protected static int lastPermsRequestCode = 200;
    public int statusBarHeight;

    public static int flagRelationship;

    public static final int PERMISSION_REQUESTCODE_CAMERA_SAN = 100;

    private ImmersionBar immersionBar;

    /**
     * Returning false makes getResources force the default font scale; a subclass returns true to
     * follow the system font size.
     */
    @Override
    protected boolean isNeedSystemResConfig() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both references are set before super.onCreate so they are already non-null for anything
        // that runs during it.
        context = this;
        activity = this;
        super.onCreate(savedInstanceState);

        // Paired with ActivityUtil.removeActivity in onDestroy, so the registry holds only live
        // screens.
        ActivityUtil.addActivity(this);
    }

    /**
     * 接受EvenBus MAIN线程
     *
     * @param em
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEventMainThread(EventMsg em) {
        // A subclass returns false from isNeedGetFinishAllActivityMsg to stay open on the
        // broadcast; every other message text is ignored here.
        if (isNeedGetFinishAllActivityMsg()) {
            //收到关闭全部activity的eventbus通知
            if ("finish_all_activity".equals(em.msg)) {
                finish();
            }
        }
    }

    private LoadingDialog mLoadingDialog;

    /**
     * One dialog is created lazily and reused; a second call while it is showing only replaces the
     * text. The isFinishing guard avoids showing a window on a screen that is closing.
     */
    public void showLoadingDialog(String msg) {
        if (isFinishing())
            return;

        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, R.style.Loading);
        }

        mLoadingDialog.setMessage(msg);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中…");
    }

    public void dismissLoadingDialog() {
        // Can be called even if the dialog was never created.
        if (mLoadingDialog != null) mLoadingDialog.dismiss();
    }

    /**
     * getRealMetrics, called by reflection, gives the full physical size including system bars; if
     * the call throws, getMetrics is used, which leaves the bars out. Either way the result goes
     * into the static fields shared by all screens.
     */
    public void getDisplayMetrics() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dispHeight = dm.heightPixels;
            dispWidth = dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
            DisplayMetrics displaysMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
            dispWidth = displaysMetrics.widthPixels;
            dispHeight = displaysMetrics.heightPixels;
        }
    }

    private String getScreenMode() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横向
            return "landscape";
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //纵向
            return "portrait";
        } else {
            // An undefined or square orientation yields the empty string.
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, and EventBus throws if the same subscriber
        // registers twice, so registration happens only once.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void nextPage(Class<?> clz) {
        Intent intent = new Intent(this, clz);
        startActivity(intent);
    }

    /**
     * Looks for a process named exactly like the package with foreground importance. A null
     * process list counts as background, and processes whose names carry a suffix never match.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Resources getResources() {
        //重写后设置字体不会随系统设置改变
        if (isNeedSystemResConfig()) {
            return super.getResources();
        } else {
            final Resources resources = super.getResources();
            // For example, a system font scale of 1.3 leads to a configuration reset through
            // setToDefaults, which brings fontScale back to 1. Later calls then skip the update.
            if (resources.getConfiguration().fontScale != 1) {//非默认值
                Configuration configuration = new Configuration();
                configuration.setToDefaults();//设置默认
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
            return resources;
        }


    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy: unsubscribe, drop out of the registry, then close
        // both dialogs so neither outlives the window.
        EventBus.getDefault().unregister(this);
        ActivityUtil.removeActivity(this);
        dismissdialog();
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * This dialog is separate from mLoadingDialog; the two can be shown and dismissed
     * independently.
     */
    private LoadingDialog dialog;
    DialogInterface.OnCancelListener mDialogCancelListener;
    onDialogDismissListener mDialogDismissListener;

    public interface onDialogDismissListener {
        void onDialogDismiss();
    }

    @Override
    public void showDialog(String msg) {
        if (isFinishing())
            return;

        if (dialog == null) {
            dialog = new LoadingDialog(this, R.style.Loading);
        }

        // The listeners are attached again on each call and read the fields only when the event
        // fires, so a listener set later still receives dismiss and cancel events.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialogDismissListener != null) {
                    mDialogDismissListener.onDialogDismiss();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDialogCancelListener != null) {
                    mDialogCancelListener.onCancel(dialog);
                }
            }
        });

        dialog.setMessage(msg);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void showDialog() {
        showDialog("加载中…");
    }

    public void showDialogForSend() {
        showDialog("正在发送");
    }

    @Override
    public void setDialogMesssage(String msg) {
        // Creates and shows the dialog if needed, then replaces its text, so it can update the
        // message of a dialog that is already up.
        if (dialog == null)
            dialog = new LoadingDialog(this, R.style.Loading);

        if (!dialog.isShowing())
            dialog.show();

        dialog.setMessage(msg);
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismissdialog() {
        // Dismissal is best effort; any exception, for example from a window already torn down, is
        // swallowed.
        try {
            if (isDialogShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void setOnDialogDimissListener(onDialogDismissListener mListener) {
        mDialogDismissListener = mListener;
    }

    public void setOnDialogCancelListener(DialogInterface.OnCancelListener mListener) {
        mDialogCancelListener = mListener;
    }

    //-------------------------动态申请权限-------------------------

    /**
     * 申请动态运行时权限，第一个参数就是请求码，
     * 第二个参数就是我们声明的一个数组，里面存放着需要申请的权限
     *
     * @param permsRequestCode
     * @param perms
     */
    public void checkPermissions(final int permsRequestCode, final String[] perms) {
        // Below API 23 (M), permissions are granted at install, so the method goes straight to
        // success with traversePerms false. The same happens when every permission is already
        // granted or perms is empty.
        if (shouldCheckPermission()) {
            // Recorded only when a check actually runs; onRequestPermissionsResult compares
            // against it.
            lastPermsRequestCode = permsRequestCode;
            final String[] permissions = perms;
            for (String permission : permissions) {
                //traversing the array to check permissions
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    //If lack of any permission, then let us exam this permission
                    createPermissionTipsDialog(permission, permsRequestCode, perms);
                    // Stops at the first missing permission; createPermissionTipsDialog then scans
                    // the whole array again so that one request covers all gaps.
                    return;
                }
            }
        }

        onRequestPermissionsSuccess(false, permsRequestCode);
    }

    /**
     * 收集未授权的权限并提示申请
     *
     * @param permission       权限种类
     * @param permsRequestCode 请求码
     * @param perms            权限数组
     */
    protected void createPermissionTipsDialog(final String permission, final int permsRequestCode, final String[] perms) {
        // Example: perms {CAMERA, RECORD_AUDIO} with only CAMERA granted gives the list
        // {RECORD_AUDIO}. An empty list shows nothing and fires no callback.
        List<String> unSuccessPerList = new ArrayList<>();
        for (String perm : perms) {
            //traversing the array to check permissions
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                //If lack of any permission, then let us exam this permission
                unSuccessPerList.add(perm);
            }
        }
        if (unSuccessPerList.size() > 0) {
            showPermissionTipsDialog(permission, permsRequestCode, unSuccessPerList.toArray(new String[unSuccessPerList.size()]));
        }
    }

    private void showPermissionTipsDialog(final String permission, final int permsRequestCode, final String[] perms) {
        // Only the first missing permission decides whether the explanation fragment appears
        // first, but the request that follows covers every missing one.
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.CAMERA.equals(permission)
                || Manifest.permission.RECORD_AUDIO.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            //存储,相机(拍摄,视频),语音,定位
            PermissionTipsDialogFragment.showDialog(getSupportFragmentManager(), perms
                    , getCancelClickListener(permsRequestCode)
                    , getNextClickListener(permsRequestCode, permission, perms));
        } else {
            //其他权限直接申请
            ActivityCompat.requestPermissions(this, perms, permsRequestCode);
        }
    }

    //取消授权,回调申请失败
    private View.OnClickListener getCancelClickListener(final int permsRequestCode) {
        // Cancelling reports failure with null grantResults, so overrides of
        // onRequestPermissionsFailed must accept null.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequestPermissionsFailed(permsRequestCode, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    //继续授权,进入系统弹窗授权
    private View.OnClickListener getNextClickListener(final int permsRequestCode, final String permission, final String[] perms) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system prompt is always requested. If this permission was denied before (the
                // flag is stored in onRequestPermissionsResult) and no rationale is due, the
                // system no longer asks, so the app's settings page is opened as well.
                ActivityCompat.requestPermissions(BaseActivity.this, perms, permsRequestCode);

                //已经禁止提示了，打开系统设置界面
                if (EyuPreference.I().getBoolean(permission, false)
                        && !shouldShowRequestPermissionRationale(permission)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    /**
     * No-op by default. traversePerms is true when the result came from the system prompt and
     * false when no prompt was needed.
     */
    protected void onRequestPermissionsSuccess(boolean traversePerms, int permsRequestCode) {
    }

    protected void onRequestPermissionsFailed(int permsRequestCode, int[] grantResults) {
    }

    public boolean shouldCheckPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // 记下被拒绝过的权限：再次申请时系统不再提示，"下一步"就打开应用设置
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                EyuPreference.I().putBoolean(permissions[i], true);
            }
        }
        // Results carrying any other code, such as one replaced by a later checkPermissions call,
        // are recorded above but dispatched to neither hook.
        if (permsRequestCode == lastPermsRequestCode) {
            // An empty grantResults array means the request was interrupted, so nothing was granted.
            if (grantResults.length == 0) {
                onRequestPermissionsFailed(permsRequestCode, grantResults);
                return;
            }
            // Success needs every entry granted; for example, {GRANTED, DENIED} goes to
            // onRequestPermissionsFailed.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    onRequestPermissionsFailed(permsRequestCode, grantResults);
                    return;
                }
            }

            onRequestPermissionsSuccess(true, permsRequestCode);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected boolean isFitsSystemWindows() {
        return false;
    }

    protected boolean isNeedGetFinishAllActivityMsg() {
        return true;
    }

}
