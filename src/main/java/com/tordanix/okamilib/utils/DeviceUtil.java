package com.tordanix.okamilib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * <p>设备信息工具类
 */
public class DeviceUtil {

    /**
     * The installed versionCode from the manifest; 0 if the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // versionCode is the int field; on newer platforms it holds only the low part of the
            // long version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Logged, then falls through to the 0 default.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The installed versionName from the manifest; "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // The result is null when the manifest sets no versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
