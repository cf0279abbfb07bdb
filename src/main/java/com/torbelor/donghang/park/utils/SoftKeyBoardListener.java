/*
 * Watches layout passes of an activity's decor view and compares the visible window height with
 * the last recorded height. A drop of more than 200 pixels is reported as the keyboard showing,
 * and a rise of more than 200 as the keyboard hiding, each with the size of the change.
 */
package com.torbelor.donghang.park.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 根据窗口可见高度的变化判断软键盘的弹出与收起
 */
public class SoftKeyBoardListener {
    private static final int MIN_KEYBOARD_HEIGHT = 200;
    private final View rootView;
    private final OnSoftKeyBoardChangeListener listener;
    private int visibleHeight;

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        this.rootView = activity.getWindow().getDecorView();
        this.listener = listener;
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardListener keyBoardListener = new SoftKeyBoardListener(activity, listener);
        keyBoardListener.rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardListener::onLayout);
    }

    private void onLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int height = r.height();
        int change = visibleHeight - height;
        // The first layout pass only records the baseline.
        if (visibleHeight == 0) {
            visibleHeight = height;
        } else if (change > MIN_KEYBOARD_HEIGHT) {
            visibleHeight = height;
            listener.keyBoardShow(change);
        } else if (-change > MIN_KEYBOARD_HEIGHT) {
            visibleHeight = height;
            listener.keyBoardHide(-change);
        }
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
