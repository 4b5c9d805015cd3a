/*
 * Splash screen that gets privacy consent, runs a device risk check and then opens
 * TrainMainActivity. The flow is started differently by mode: when AppUtil.isJiazhang() is true,
 * the end of the Lottie animation starts it; otherwise the first onResume does, guarded by
 * needRequest. Consent is stored as the "PrivacyPolicy" boolean in EyuPreference. Once it is set,
 * the dialog is skipped and checkSafe runs directly. gotoMainActivity is guarded by hasfinish, so
 * each instance launches the next screen at most once and then finishes.
 */
package net.cylalix.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;

import net.cylalix.app.eyu.main.R;
import net.cylalix.app.ui.BaseActivity;
import net.cylalix.app.ui.PrivacyPolicyDialog;
import net.cylalix.app.utils.AnalyticsManager;
import net.cylalix.app.utils.AppUtil;
import net.cylalix.app.utils.DeviceUtils;
import net.cylalix.app.utils.MessageDialogUtils;
import net.cylalix.app.webview.TrainMainActivity;

public class LaunchActivity extends BaseActivity {
    LottieAnimationView lav_splash_lottie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout depends on the mode. Only activity_launch is expected to contain
        // lav_splash_lottie, which is looked up further down under the same condition.
        if (AppUtil.isJiazhang()) {
            setContentView(R.layout.activity_launch);
        } else {
            setContentView(R.layout.activity_launch2);
        }

        // Shows a white status bar with dark icons and a white navigation bar, and hides the
        // navigation bar for the splash.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .statusBarColor(cn.bertsir.zbar.R.color.white)//顶部可状态栏颜色
                .statusBarDarkFont(true)
                .navigationBarColor(cn.bertsir.zbar.R.color.white)//底部虚拟导航栏颜色
                .init();

        if (AppUtil.isJiazhang()) {
            lav_splash_lottie = findViewById(R.id.lav_splash_lottie);
            lav_splash_lottie.setVisibility(View.VISIBLE);

            // Jumps the animation to 10% of its length. Nothing in this method starts playback.
            lav_splash_lottie.setProgress(0.1f);

            lav_splash_lottie.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener removes itself first, so a later animation end cannot start the
                    // consent and check flow a second time.
                    lav_splash_lottie.removeAnimatorListener(this);

                    if(!EyuPreference.I().getBoolean("PrivacyPolicy", false)) {
                        showPrivacyPolicyDialog();
                    } else {
                        checkSafe();
                    }
                }
            });
        }
    }

    /**
     * Stays true only until the first onResume in the non-Jiazhang mode. Returning to this screen
     * from the dialogs therefore does not restart the flow.
     */
    boolean needRequest = true;
    /**
     * Set by the first gotoMainActivity call. The risk dialog's cancel path and the direct path
     * can then never both start the main screen.
     */
    boolean hasfinish = false;

    @Override
    protected void onResume() {
        super.onResume();
        // In this mode the flow is driven by the animation's end callback in onCreate instead.
        if(AppUtil.isJiazhang()) {
            return;
        }
        if (needRequest) {
            if(!EyuPreference.I().getBoolean("PrivacyPolicy", false)) {
                showPrivacyPolicyDialog();
            } else {
                checkSafe();
            }
        }
        // Cleared after every resume, including when no request was made.
        needRequest = false;
    }

    private void gotoMainActivity() {
        if(!hasfinish){
            hasfinish = true;
            if(AppUtil.isJiazhang()){
                // A VIEW intent is a deep link, and its data URI carries the target.
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    String url= getIntent().getData().toString();
                    if(url.toLowerCase().contains("redirect_url=")){
                        String[] sarray = url.split("redirect_url=");
                        Intent intent = new Intent(LaunchActivity.this, TrainMainActivity.class);
                        if(sarray.length>=2){
                            intent.putExtra("url", sarray[1]);
                            // Clears the existing task, so TrainMainActivity starts as the root of
                            // a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        this.startActivity(intent);
                    }else{
                        this.startActivity(new Intent(LaunchActivity.this, TrainMainActivity.class));
                    }
                }else{
                    Intent intent = new Intent(LaunchActivity.this, TrainMainActivity.class);
                    // Forwards this activity's whole extras bundle under "IMdata". It is null when
                    // the launch intent had no extras.
                    intent.putExtra("IMdata", getIntent().getExtras());
                    this.startActivity(intent);
                }
            }else {
                Intent intent = new Intent(LaunchActivity.this, TrainMainActivity.class);
                intent.putExtra("IMdata", getIntent().getExtras());
                this.startActivity(intent);
            }

            this.finish();
        }

    }

    /**
     * Returns true when either the GPS or the network location provider is enabled.
     */
    public boolean isLocServiceEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return (gps || network);
    }

    private void checkSafe() {
        //检测风险
        if (DeviceUtils.isDeviceRooted() || DeviceUtils.isEmulator()) {
            MessageDialogUtils.showTipsDialog(this, "风险提示",
                    "为了您的信息安全，请不要在模拟器或有root权限的设备上运行此应用，请更换的安全的设备！", "忽略",
                    "确定", new MessageDialogUtils.OnDialogClickListener() {
                        @Override
                        public void confirm(Dialog dialog) {
                            finish();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            gotoMainActivity();
                            dialog.dismiss();
                        }
                    });
        } else {
            // Analytics starts only after consent, because checkSafe is reached only once
            // "PrivacyPolicy" is true.
            AnalyticsManager.init(this);
            gotoMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ImmersionBar state bound to this activity before the activity is torn down.
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }

    private void showPrivacyPolicyDialog() {
        new PrivacyPolicyDialog(this, new PrivacyPolicyDialog.Listener() {
            @Override
            public void confirm() {
                // Consent is saved before checkSafe, so later launches skip this dialog.
                // Cancelling saves nothing and closes the screen, so the next launch asks again.
                EyuPreference.I().putBoolean("PrivacyPolicy", true);

                checkSafe();
            }

            @Override
            public void cancel() {
                finish();
            }
        }).show();
    }
}
