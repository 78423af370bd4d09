/*
 * Streams a URL into a file with a shared OkHttp client and reports the outcome through
 * DownloadCallback. getFileByUrl queues the call. On a 2xx response it creates any missing
 * directories, copies the body in 8 KB chunks while reporting percent, closes the response and
 * then calls onSuccess. A network failure, a non-2xx status or an IOException while copying ends
 * in onFailure instead.
 */
package com.selvetra.ixreto.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/***
 * 文件下载：下载到 dir/fileName，回调都在下载线程上
 */
public class DownloadUtils {
    /**
     * One instance and one client serve every download, so they share connections and threads.
     */
    private static final DownloadUtils instance = new DownloadUtils();

    private final OkHttpClient client = new OkHttpClient();

    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure();

        /**
         * 已下载的百分比 0~100；不知道总大小时不回调
         */
        void onProgress(int progress);
    }

    public static DownloadUtils getObj() {
        return instance;
    }

    /**
     * fileName 可以带子目录(例如 "/f/1.pdf")，缺少的目录会先建好；请求失败、非 2xx 或写文件出错都走 onFailure
     */
    public void getFileByUrl(String url, String fileName, String dir, final DownloadCallback callback) {
        final File file = new File(dir, fileName);
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure();
                    return;
                }
                ResponseBody body = response.body();
                // contentLength is -1 when the server sends no length, which turns progress
                // reports off.
                long total = body.contentLength();
                file.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long sum = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Percent comes from the bytes written so far, e.g. 8192 of 200000
                            // bytes gives 819200 / 200000 = 4. The same percent can be reported
                            // for several chunks in a row.
                            callback.onProgress((int) (sum * 100 / total));
                        }
                    }
                    out.flush();
                } catch (IOException e) {
                    // A read or write error leaves the partly written file in place.
                    callback.onFailure();
                    return;
                } finally {
                    response.close();
                }
                // This line is reached only after the streams and the response are closed, so the
                // file is complete when onSuccess receives it.
                callback.onSuccess(file);
            }
        });
    }
}
