package com.torbelor.donghang.park.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 根据窗口可见高度的变化判断软键盘的弹出与收起
 */
public class SoftKeyBoardListener {
    private static final int MIN_KEYBOARD_HEIGHT = 200;
    private int visibleHeight;

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        final SoftKeyBoardListener state = new SoftKeyBoardListener();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int height = r.height();
            int change = state.visibleHeight - height;
            if (state.visibleHeight != 0 && change > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardShow(change);
            } else if (state.visibleHeight != 0 && -change > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardHide(-change);
            }
            if (state.visibleHeight == 0 || Math.abs(change) > MIN_KEYBOARD_HEIGHT) {
                state.visibleHeight = height;
            }
        });
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
