package com.gyf.barlibrary;

/**
 * Stand-in for ImmersionBar 2's BarHide (not served): which system bar to hide.
 */
public enum BarHide {
    /**
     * Lacks the library's other values.
     */
    FLAG_HIDE_NAVIGATION_BAR
}
