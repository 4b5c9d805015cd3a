/*
 * Base activity that shares a lazily created loading dialog and soft-keyboard hiding, binds the
 * volume keys to the music stream, and keeps the font scale at its default unless a subclass asks
 * otherwise. On Android 8.0, for translucent or floating windows, it clears the fixed orientation
 * by reflection before onCreate and ignores later orientation requests. The dialog is reused
 * across calls and dismissed when the activity is destroyed.
 */
package net.cylalix.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.cylalix.app.eyu.R;
import net.cylalix.app.widget.LoadingDialog;

/**
 * Activity基类，提供加载框、软键盘隐藏等通用方法
 */
public class BActivity extends RxAppCompatActivity {

    /**
     * Created on first use by showDialog or setDialogMesssage, then reused for the life of the
     * activity.
     */
    private LoadingDialog dialog;
    /**
     * Called on every dismissal of a dialog shown through showDialog(String).
     */
    onDialogDismissListener mDialogDismissListener;

    @Override
    protected void onCreate(Bundle bundle) {

        /*
        * android8.0上半透明或浮动窗口的Activity
        * 在onCreate前取消固定方向
        * */
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }

        super.onCreate(bundle);
        // Volume keys on any screen built on this class adjust music playback volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog's window does not outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /*
    * 通过反射把当前Activity的屏幕方向改为未指定
    * */
    private boolean fixOrientation() {
        try {
            // Reaches the activity's private ActivityInfo by reflection; returns false if any step
            // fails.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo)field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Same condition as in onCreate, so on Android 8.0 a translucent or floating window never
        // gets a fixed orientation.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /*
     * 通过反射判断当前窗口是否半透明或浮动
     */
    private boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;
        try {
            // Reads internal Window style ids and calls the hidden ActivityInfo check; any
            // reflection failure leaves the result false.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }
    @Override
    public Resources getResources() {
        // Subclasses that return true keep the system font scale.
        if (isNeedSystemResConfig()) {
            return super.getResources();
        }
        Resources resources = super.getResources();
        // Any non-default scale, for example 1.3, is replaced by a default configuration, so text
        // renders at scale 1.0.
        if (resources.getConfiguration().fontScale != 1) {//非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;

    }

    /**
     * 是否使用系统的字体缩放配置，默认不使用
     * @return
     */
    protected boolean isNeedSystemResConfig() {
        return false;
    }

    protected void showDialog(String message) {
        if (isFinishing()) {
            return;
        }
        // Reused if already built; the dismiss listener is attached again on every call.
        if (dialog == null) {
            dialog = new LoadingDialog(this, R.style.Loading);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mDialogDismissListener != null) {
                    mDialogDismissListener.onDialogDismiss();
                }
            }
        });
        dialog.setMessage(message);
        // The message is updated even when the dialog is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showDialog() {
        showDialog("加载中…");
    }

    /**
     * 设置Dialog显示内容
     * 
     * @param message
     */
    protected void setDialogMesssage(String message) {
        // Unlike showDialog, does not check isFinishing and attaches no dismiss listener.
        if (dialog == null) {
            dialog = new LoadingDialog(this, R.style.Loading);
        }
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            dialog.setMessage(message);
        }
    }

    protected boolean hideSoftInputView() {
        boolean isHide = false;
        // Returns true only when a focused view exists and the input method reports that it hid
        // the keyboard.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // 隐藏软键盘
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null) {
                isHide = mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
        return isHide;
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    public void dismissdialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /*
     * 实现当前Dialog回调
     */
    public interface onDialogDismissListener {
        void onDialogDismiss();
    }

    /*
     * 设置dialog监听
     */
    public void setOnDialogDimissListener(onDialogDismissListener listener) {
        this.mDialogDismissListener = listener;
    }

    public Activity getActivity() {
        return this;
    }

}
