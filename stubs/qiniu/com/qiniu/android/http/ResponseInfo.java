// Stand-in for the Qiniu SDK's ResponseInfo (its cloud can't be had here): the upload's HTTP status and error.
package com.qiniu.android.http;

public final class ResponseInfo {
    /** The HTTP status, or -1 when no response came. */
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
