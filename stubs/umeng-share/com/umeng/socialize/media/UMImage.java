// Plain stand-in for the Umeng share SDK (remote share platforms, not rebuilt): lets the app's code run.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
