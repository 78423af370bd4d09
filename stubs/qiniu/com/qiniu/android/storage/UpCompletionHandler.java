// Stand-in for the Qiniu SDK's UpCompletionHandler (its cloud can't be had here).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** On the main thread; response is the server's JSON reply ({key, hash}), null when the upload failed. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
