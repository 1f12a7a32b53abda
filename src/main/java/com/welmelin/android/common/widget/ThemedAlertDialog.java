/*
 * Wraps the platform AlertDialog behind a small builder. The builder creates the dialog up front
 * and applies each setter to it at once, so build only returns that same instance.
 */
package com.welmelin.android.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's alert dialog, made by its Builder.
 */
public class ThemedAlertDialog extends AlertDialog {

    protected ThemedAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        /**
         * Created in the constructor, so every setter works on the live dialog, and calling build
         * twice returns the same object.
         */
        private final ThemedAlertDialog dialog;

        public Builder(Context context) {
            dialog = new ThemedAlertDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setContentView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // Resolves the label from the dialog's context; the id must name a string resource, or
            // getString throws.
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getString(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getString(textId), listener);
            return this;
        }

        /**
         * Does not show the dialog; the caller calls show.
         */
        public ThemedAlertDialog build() {
            return dialog;
        }
    }
}
