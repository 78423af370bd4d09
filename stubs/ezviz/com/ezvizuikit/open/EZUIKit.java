// Plain stand-in for the EZVIZ player SDK (a device/cloud service, not rebuilt): lets the app's code run.
package com.ezvizuikit.open;

import android.app.Application;

public class EZUIKit {
    private static String appKey;
    private static String accessToken;

    public static void initWithAppKey(Application application, String appKey) {
        // The key is only kept and nothing is set up, while EZUIKit starts its player service with
        // it.
        EZUIKit.appKey = appKey;
    }

    public static void setAccessToken(String accessToken) {
        EZUIKit.accessToken = accessToken;
    }
}
