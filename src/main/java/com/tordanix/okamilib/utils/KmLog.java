/*
 * Static pass-throughs sending each tag and message to android.util.Log at debug or error level.
 */
package com.tordanix.okamilib.utils;

import android.util.Log;

/**
 * <p>日志工具类
 */
public class KmLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
