/*
 * Copies the live entries of ActivityUtil.activityStack into a new list, in the stack's iteration
 * order, so callers may change the result freely.
 */
package net.cylalix.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前打开的Activity列表，取自ActivityUtil的栈
 */
public class ActivityUtils {

    public static List<Activity> getActivityList() {
        List<Activity> list = new ArrayList<>();
        for (ActivityBean bean : ActivityUtil.activityStack) {
            // Entries with no activity, or whose activity is already finishing, are left out.
            if (bean.getActivity() != null && !bean.getActivity().isFinishing()) {
                list.add(bean.getActivity());
            }
        }
        return list;
    }
}
