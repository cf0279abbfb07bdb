/*
 * CommonUtil.checkPermission calls granted when every requested permission is granted; the body is
 * empty by default.
 */
package com.torbelor.donghang.park.callback;

public class CheckPermissionCallback {
    public void granted() {
    }
}
