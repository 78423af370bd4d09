// Plain stand-in for the LeChange open SDK (a camera cloud service, not rebuilt): lets the app's code run.
package com.lechange.opensdk.listener;

/**
 * 播放窗口的事件回调，子类按需覆盖。
 */
public abstract class LCOpenSDK_EventListener {

    public enum Direction {
        Up, Down, Left, Right
    }

    public enum ZoomType {
        ZOOM_IN, ZOOM_OUT
    }

    // cbMsgType 为 99 时表示画面打开失败
    public void onPlayerResult(int windowId, String playId, int cbMsgType) {
    }

    public void onWindowLongPressBegin(int windowId, Direction direction, float x, float y) {
    }

    public void onWindowLongPressEnd(int windowId) {
    }

    public void onSlipping(int windowId, Direction slipDirection, float startPointX, float startPointY, float endPointX, float endPointY) {
    }

    public boolean onSlipBegin(int windowId, Direction slipDirection, float startPointX, float startPointY) {
        return false;
    }

    public void onSlipEnd(int windowId, Direction slipDirection, float startPointX, float startPointY) {
    }

    public void onZooming(int windowId, float scale) {
    }

    public void onZoomEnd(int windowId, ZoomType zoomType) {
    }

    public void onStreamCallback(int playerId, byte[] data, int size) {
    }

    public void onPlayBegan(int windowId) {
    }
}
