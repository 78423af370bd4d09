/*
 * Sends POST requests through one shared OkHttp client. A request is either queued with a JSON
 * body built from a map or run at once with a ready-made body.
 */
package com.selvetra.ixreto.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 异步 POST，params 以 json 提交；callback 在 OkHttp 的线程上回调
     */
    public static void post(String url, Map<String, Object> params, Callback callback) {
        // Gson turns the map into a JSON object, e.g. a map of status to 1 becomes {"status":1}.
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(params));
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 同步 POST(在调用线程上执行)，不看返回内容；连接失败时抛出 IOException
     */
    public static void post(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        // execute blocks, so on Android it must run off the main thread. A non-2xx status does not
        // throw.
        Response response = client.newCall(request).execute();
        // Closing releases the connection back to the client's pool.
        response.close();
    }
}
