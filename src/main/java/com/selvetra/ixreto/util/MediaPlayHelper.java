/*
 * Sets and clears the window's full-screen flag, which hides the status bar. Neither method
 * changes orientation, so the caller decides when to call them.
 */
package com.selvetra.ixreto.util;

import android.app.Activity;
import android.view.WindowManager;

/***
 * 播放页全屏切换：横屏时隐藏状态栏，竖屏时恢复
 */
public class MediaPlayHelper {

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void quitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
