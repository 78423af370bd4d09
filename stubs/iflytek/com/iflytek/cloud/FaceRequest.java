// Plain stand-in for the iFlytek face SDK (a cloud service, not rebuilt): lets the app's code run.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 人脸请求：讯飞云在这里连不上，每个请求都经 onCompleted 回报网络错误，不会有结果数据。
 */
public class FaceRequest {
    public static final int ERROR_NO_NETWORK = 20001;

    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FaceRequest(Context context) {
    }

    public void setParameter(String key, String value) {
        // Kept but never sent here; the SDK sends these parameters with the request.
        params.put(key, value);
    }

    public void sendRequest(byte[] data, final RequestListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(new SpeechError(ERROR_NO_NETWORK, "无法连接人脸识别服务"));
            }
        });
    }
}
