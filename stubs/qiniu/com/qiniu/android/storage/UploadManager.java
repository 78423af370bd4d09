// Stand-in for the Qiniu SDK's UploadManager (its cloud can't be had here): sends the file to the backend stand-in's upload endpoint.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadManager {
    private static final OkHttpClient client = new OkHttpClient();
    private final Configuration config;

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(File file, String key, String token, UpCompletionHandler handler) {
        put(file, key, token, handler, null);
    }

    /** Uploads on a worker thread; the handler gets the caller's key, the status and the server's JSON reply on the main thread. */
    public void put(final File file, final String key, final String token, final UpCompletionHandler handler, Object options) {
        // The options argument is ignored, so no progress or cancel callbacks run, unlike the SDK,
        // which honours its UploadOptions.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject reply = null;
                try {
                    HttpUrl.Builder url = HttpUrl.get(config.zone.upUrl()).newBuilder().addQueryParameter("token", token);
                    if (key != null) {
                        url.addQueryParameter("key", key);
                    }
                    // The file goes as a raw octet-stream body with the token and key in the
                    // query, not as the SDK's multipart form.
                    Request request = new Request.Builder().url(url.build())
                            .post(RequestBody.create(MediaType.get("application/octet-stream"), file)).build();
                    try (Response response = client.newCall(request).execute()) {
                        JSONObject json = new JSONObject(response.body().string());
                        info = new ResponseInfo(response.code(), json.has("error") ? json.getString("error") : null);
                        reply = info.isOK() ? json : null;
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(-1, e.toString());
                }
                final ResponseInfo done = info;
                final JSONObject response = reply;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, done, response);
                    }
                });
            }
        }).start();
    }
}
