/*
 * Shows a short toast; it must be called on a thread with a Looper, usually the main thread.
 */
package com.selvetra.ixreto.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtls {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
