/*
 * Reply sent on Rxbus code 4727: name picks the parked page callback in BaseWebViewActivity, and
 * data is handed to that callback.
 */
package com.torbelor.donghang.park.model;

public class ResolveCallbackModel {
    public final String name;
    public final String data;

    public ResolveCallbackModel(String name, String data) {
        this.name = name;
        this.data = data;
    }
}
