/*
 * Toast helper that posts to the main looper, so code on worker threads can show messages.
 */
package com.velsavan.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AlertDialogUtil {

    /** Shows a long toast; callable from any thread, it is shown from the main thread. */
    public static void toastMessage(final String message, final Context context) {
        // A new main-looper Handler is made on each call. Even a caller already on the main thread
        // gets the toast on a later loop pass, not at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
