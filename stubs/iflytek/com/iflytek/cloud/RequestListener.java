// Plain stand-in for the iFlytek face SDK (a cloud service, not rebuilt): lets the app's code run.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RequestListener {

    void onEvent(int eventType, Bundle params);

    // 服务返回的结果，JSON 文本
    void onBufferReceived(byte[] buffer);

    // 请求结束；error 为 null 表示成功
    void onCompleted(SpeechError error);
}
