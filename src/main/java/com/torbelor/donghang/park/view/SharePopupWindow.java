/*
 * Popup whose whole content is one full-width text. Tapping it closes the popup and opens the
 * system chooser with a plain-text share whose subject is the title and whose body is the title, a
 * space, then the URL.
 */
package com.torbelor.donghang.park.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 分享弹窗：点击后经系统分享面板分享页面标题和链接
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(final Context context, final String title, final String url) {
        // The TextView is created inside the super call and becomes the content view, which is
        // fetched back below; the final true makes the popup focusable.
        super(new TextView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView share = (TextView) getContentView();
        share.setText("分享");
        share.setGravity(Gravity.CENTER);
        share.setPadding(0, 36, 0, 36);
        share.setBackgroundColor(0xFFFFFFFF);
        share.setOnClickListener(v -> {
            dismiss();
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, title + " " + url);
            context.startActivity(Intent.createChooser(intent, "分享"));
        });
        setOutsideTouchable(true);
    }
}
