/*
 * Callback that HotVersionUpload calls once its background copy step is over.
 */
package com.torbelor.donghang.park.version;

public interface OnHotVersionListener {
    void onLoadSuccess();
}
