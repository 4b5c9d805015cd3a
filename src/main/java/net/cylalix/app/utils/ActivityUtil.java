/*
 * Keeps a static stack of ActivityBean wrappers around activities and finishes them one at a time,
 * by class or in bulk. Entries are appended with addActivity, so index 0 is the earliest added and
 * the last element is the newest. removeActivity builds a fresh wrapper and removes it, so removal
 * depends on how ActivityBean defines equality.
 */
package net.cylalix.app.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * activity管理和控制
 */
public class ActivityUtil {
	public static Stack<ActivityBean> activityStack = new Stack<ActivityBean>();

	/**
	 * 在栈顶加元素
	 * 
	 * @param activity
	 */
	public static void addActivity(Activity activity) {
		ActivityBean bean = new ActivityBean();
		bean.setActivity(activity);
		activityStack.add(bean);
	}

	/**
	 * 栈顶的元素
	 */
	public static Activity currentActivity() {
		// Throws NoSuchElementException when the stack is empty, and finishActivity() with no
		// argument does the same.
		ActivityBean bean = activityStack.lastElement();
		return bean.getActivity();
	}

	public static void finishActivity() {
		ActivityBean bean = activityStack.lastElement();
		finishActivity(bean.getActivity());
	}

	/**
	 * 从堆栈中去掉activity
	 * 
	 * @param activity
	 */
	public static void removeActivity(Activity activity) {
		if (activity != null) {
			ActivityBean bean = new ActivityBean();
			bean.setActivity(activity);
			activityStack.remove(bean);
		}
	}

	/**
	 * 结束指定的栈元素
	 * 
	 * @param activity
	 */
	public static void finishActivity(Activity activity) {
		removeActivity(activity);
		activity.finish();
	}

	/**
	 * 结束指定类名的 Activity
	 * 
	 * @param cls
	 */
	public static void finishActivity(Class<?> cls) {
		Activity findActivity = null;
		// Scans from the earliest entry and takes the first one whose class is exactly cls, so
		// subclasses do not match.
		for (ActivityBean activityBean : activityStack) {
			if (activityBean.getActivity().getClass().equals(cls)) {
				findActivity = activityBean.getActivity();
				break;
			}
		}
		// When no activity of the class is in the stack there is nothing to finish.
		if (findActivity != null) {
			finishActivity(findActivity);
		}
	}

	/**
	 * 结束所有栈元素
	 */
	public static void finishAllActivity() {
		int len = activityStack.size();
		for (int i = 0; i < len; i++) {
			// Each finish sits in its own try so one failing entry does not stop the rest, and the
			// stack is cleared only after the loop.
			try {
				if (activityStack.get(i) != null) {
					activityStack.get(i).getActivity().finish();
				}
			} catch (Exception e) {
			}
		}
		activityStack.clear();
	}

	/**
	 * 结束指定类名以外的 Activity
	 * 
	 * @param cls
	 */
	public static void finishAllBesideOnActivity(Class<?> cls) {
		int len = activityStack.size();
		for (int i = 0; i < len; i++) {
			try {
				Activity activity = activityStack.get(i).getActivity();
				if (activity!=null && !activity.getClass().equals(cls)) {
					activity.finish();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 关掉栈中前两个以外的所有Activity
	 */
	public static void finishAllActivityExceptFirst() {
		int len = activityStack.size();

		// Walks down from the top and stops before index 1, which keeps the two earliest entries;
		// with five entries it finishes indices 4, 3 and 2, and the entries stay in the stack.
		for (int i = len - 1; i > 1; i--) {
			try {
				Activity activity = activityStack.get(i).getActivity();
				if (activity!=null) {
					activity.finish();
				}
			} catch (Exception e) {
			}
		}

	}
}
