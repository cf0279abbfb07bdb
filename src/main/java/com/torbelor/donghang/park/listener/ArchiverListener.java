/*
 * Callback base with empty bodies, so a subclass overrides only the stages it needs.
 */
package com.torbelor.donghang.park.listener;

public class ArchiverListener {
    public void onStartArchiver() {
    }

    public void onProgressArchiver(int doneSize, int allSize) {
    }

    public void onEndArchiver() {
    }
}
