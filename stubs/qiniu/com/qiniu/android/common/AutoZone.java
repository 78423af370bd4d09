// Stand-in for the Qiniu SDK's AutoZone (its cloud can't be had here): the upload host is the backend stand-in's, through the app's server setting.
package com.qiniu.android.common;

import com.selvetra.ixreto.network.ServerUrl;

public final class AutoZone {
    private final boolean https;

    public AutoZone(boolean https, Object dns) {
        this.https = https;
    }

    public String upUrl() {
        // A fixed host, unlike Qiniu's AutoZone, which looks up the region's host from the upload
        // token.
        return ServerUrl.of((https ? "https" : "http") + "://api.example/upload");
    }
}
