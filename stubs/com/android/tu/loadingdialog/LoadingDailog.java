package com.android.tu.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the loading dialog library (not served on Maven Central): a dialog showing its message.
 */
public class LoadingDailog extends Dialog {

    public LoadingDailog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDailog create() {
            LoadingDailog dialog = new LoadingDailog(context);
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(48, 48, 48, 48);
            dialog.setContentView(text);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
