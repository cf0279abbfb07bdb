/*
 * Receives the string answer to one bridge call.
 */
package com.torbelor.donghang.park.view.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
