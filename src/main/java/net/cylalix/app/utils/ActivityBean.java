/*
 * Wraps one Activity for use in a stack that is searched by identity.
 */
package net.cylalix.app.utils;

import android.app.Activity;

/**
 * Activity栈中的元素，按所包装的Activity判等
 */
public class ActivityBean {

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean equals(Object o) {
        // Compares by reference, so two beans holding null are equal, which matches hashCode's
        // identity hash.
        return o instanceof ActivityBean && ((ActivityBean) o).activity == activity;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(activity);
    }
}
