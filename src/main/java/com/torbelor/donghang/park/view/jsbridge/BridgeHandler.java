/*
 * Handler for a named call from the page; answering through function replies.
 */
package com.torbelor.donghang.park.view.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
