// Plain stand-in for the LeChange open SDK (a camera cloud service, not rebuilt): lets the app's code run.
package com.lechange.opensdk.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lechange.opensdk.listener.LCOpenSDK_EventListener;

/**
 * 播放窗口：乐橙云在这里连不上，开始播放后回调画面打开失败（cbMsgType 99）。
 */
public class LCOpenSDK_PlayWindow {
    public static final int PLAY_FAILED = 99;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LCOpenSDK_EventListener listener;
    private int windowId;

    private final Runnable playFailed = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onPlayerResult(windowId, "-1", PLAY_FAILED);
            }
        }
    };

    /**
     * context and container are ignored, so no video view goes into the container, unlike the SDK,
     * which draws the stream there.
     */
    public void initPlayWindow(Context context, ViewGroup container, int windowId) {
        this.windowId = windowId;
    }

    public void setWindowListener(LCOpenSDK_EventListener listener) {
        this.listener = listener;
    }

    // 没有画面，也就没有手势要处理
    public void openTouchListener() {
    }

    /**
     * All arguments are ignored and nothing connects; each call only queues one onPlayerResult
     * with 99.
     */
    public void playRtspReal(String token, String deviceId, String key, int channelId, int bateMode, boolean isOpt) {
        handler.removeCallbacks(playFailed);
        handler.post(playFailed);
    }

    public void stopRtspReal() {
        handler.removeCallbacks(playFailed);
    }

    public void uninitPlayWindow() {
        handler.removeCallbacks(playFailed);
        listener = null;
    }
}
