/*
 * Once init registers it, receives every activity's lifecycle events and passes each one on to the
 * optional MyActivityLifecycleCallbacks. It keeps the last started activity in a static field for
 * getTopActivity and the last resumed one for the toast. On each resume and stop it re-posts a
 * check delayed by 500 ms. If the app is then no longer in the foreground, the check shows a
 * warning toast and stores the elapsed-realtime stamp in EyuApplication.stayTime; otherwise it
 * resets the stamp to zero.
 */
package net.cylalix.app.utils;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.disposables.Disposable;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.eyu.R;

public class BaseAppLifeCycle implements Application.ActivityLifecycleCallbacks {
	Disposable disposable;
	EyuApplication application;
	TextView timeTv;
	public static final String SWITCH_TO_BACKGROUND = "switch_to_background";
	private final int mCount = 0;
	private MyActivityLifecycleCallbacks callbacks;
	private SensorManager mSensroMgr;

	public BaseAppLifeCycle() {
		super();
	}

	public void init(EyuApplication application, MyActivityLifecycleCallbacks callbacks) {
		this.callbacks = callbacks;
		this.application = application;
		application.registerActivityLifecycleCallbacks(this);
		mSensroMgr = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		if (callbacks != null) {
			callbacks.onActivityCreated(activity, bundle);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (callbacks != null) {
			callbacks.onActivityStarted(activity);
		}
		// The static reference holds the last started activity until another one starts or it is
		// destroyed.
		topActivity = activity;

	}

	private static Activity topActivity;

	public static Activity getTopActivity() {
		return topActivity;

	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (callbacks != null) {
			callbacks.onActivityResumed(activity);
		}
		this.activity = activity;
		// 程序切换到前台，取消通知
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Coming to the foreground cancels every notification the app has shown.
		nm.cancelAll();
		// Removing the pending check before posting it again means quick back-to-back transitions,
		// such as one activity stopping as another resumes, yield a single check 500 ms after the
		// last one.
		application.removeCallBacks(toastRunnable);
		application.postDelayOnUI(toastRunnable, 500);
	}

	// 延时检查应用是否已转入后台，是则提示并记录时间
	Runnable toastRunnable = new Runnable() {
		@Override
		public void run() {
			if (!AppUtils.isAppForeground()) {
				Toast.makeText(activity, activity.getString(R.string.app_name) + "已转入后台，请注意使用安全！", Toast.LENGTH_SHORT).show();
				EyuApplication.stayTime = SystemClock.elapsedRealtime();
			} else {
				EyuApplication.stayTime = 0;
			}
		}
	};

	private Activity activity;

	@Override
	public void onActivityPaused(Activity activity) {
		if (callbacks != null) {
			callbacks.onActivityPaused(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (callbacks != null) {
			callbacks.onActivityStopped(activity);
		}
		application.removeCallBacks(toastRunnable);
		application.postDelayOnUI(toastRunnable, 500);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		if (callbacks != null) {
			callbacks.onActivitySaveInstanceState(activity, bundle);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (callbacks != null) {
			callbacks.onActivityDestroyed(activity);
		}
		// Only the same instance is cleared, so destroying a background activity leaves the
		// current top in place.
		if (topActivity == activity) {
			topActivity = null;
		}
	}
}
