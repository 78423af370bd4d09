/*
 * Dismisses a dialog only when there is one and it is showing.
 */
package com.selvetra.ixreto.utils;

import android.app.Dialog;

public class FixUtils {

    /**
     * 关闭仍在显示的对话框；null 或已关闭的不处理
     */
    public static void fixDialogDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
