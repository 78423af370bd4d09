/*
 * Registers a layout-change listener on the activity's decor view and passes on only changes in
 * size.
 */
package com.selvetra.ixreto.utils;

import android.app.Activity;
import android.view.View;

/***
 * 监听页面窗口(DecorView)尺寸变化，例如横竖屏切换，变化后回调 listener
 */
public class WindowSizeChangeNotifier {

    public interface OnWindowSizeChangedListener {
        void onWindowSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * The listener stays registered for as long as the decor view lives, and this class keeps no
     * handle to remove it.
     */
    public WindowSizeChangeNotifier(Activity activity, final OnWindowSizeChangedListener listener) {
        activity.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int w = right - left;
                int h = bottom - top;
                int oldw = oldRight - oldLeft;
                int oldh = oldBottom - oldTop;
                // Layouts that only move the view are filtered out, while a rotation such as
                // 1080x2340 to 2340x1080 gets through.
                if (w != oldw || h != oldh) {
                    listener.onWindowSizeChanged(w, h, oldw, oldh);
                }
            }
        });
    }
}
