package com.anthonycr.grant;

/**
 * Stand-in for the permission helper library's result callback.
 */
public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
