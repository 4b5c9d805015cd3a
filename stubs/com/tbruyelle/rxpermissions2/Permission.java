package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions 2 (not served here): the answer for one or more permissions.
 */
public class Permission {

    public final String name;
    /**
     * Unlike RxPermissions, there is no shouldShowRequestPermissionRationale field.
     */
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
