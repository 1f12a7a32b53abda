/*
 * Posts a long toast with an XSI error's message to the main looper, because toasts must be made
 * on a thread with a looper.
 */
package com.welmelin.android.common.ui.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belrito.android.xsilibrary.exception.XsiException;

public class XsiErrorToastUtil {

    /** Shows the error's text; callable from any thread. */
    public static void showToast(final Context context, final XsiException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread, after showToast has returned.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
