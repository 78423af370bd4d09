/*
 * A Dialog that only forwards its context and theme resource id to the platform Dialog
 * constructor.
 */
package com.selvetra.ixreto.util;

import android.app.Dialog;
import android.content.Context;

/***
 * 通用对话框，按传入的主题显示，内容由调用方 setContentView
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
