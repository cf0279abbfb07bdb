package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the alert view library (not served on Maven Central), shown as a system alert dialog:
 * the first destructive button is position 0, the cancel button -1.
 */
public class AlertView {
    public enum Style {ActionSheet, Alert}

    private final AlertDialog dialog;

    private AlertView(final Builder builder) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setNegativeButton(builder.cancel, (d, which) -> click(builder, -1));
        if (builder.destructive != null && builder.destructive.length > 0) {
            dialogBuilder.setPositiveButton(builder.destructive[0], (d, which) -> click(builder, 0));
        }
        dialog = dialogBuilder.create();
    }

    private void click(Builder builder, int position) {
        if (builder.listener != null) {
            builder.listener.onItemClick(this, position);
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String cancel;
        private String[] destructive;
        private OnItemClickListener listener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelText(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setDestructive(String... destructive) {
            this.destructive = destructive;
            return this;
        }

        public Builder setOthers(String[] others) {
            return this;
        }

        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}
