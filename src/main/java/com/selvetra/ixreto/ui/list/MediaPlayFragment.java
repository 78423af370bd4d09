/*
 * Base class for Lechange playback fragments. Each fragment owns one play window. On every start,
 * the fragment registers itself with the host as the target for back presses. On every
 * configuration change it resizes the window, switches full screen on or off, and then lets the
 * subclass adjust its views, in that order. Subclasses must supply initWindow and may override
 * resetViews.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.util.MediaPlayHelper;

/**
 * 乐橙播放页基类：持有播放窗口，横竖屏切换时调整窗口，返回键先交给当前播放页处理。
 */
public abstract class MediaPlayFragment extends HRBaseFragment {

    /**
     * 宿主 Activity 实现，播放页显示时把自己登记为处理返回键的页面
     */
    public interface BackHandlerInterface {
        void setSelectedFragment(MediaPlayFragment fragment);
    }

    /**
     * Set in onAttach and used in onStart, so it is valid for the whole time the fragment is
     * attached.
     */
    protected BackHandlerInterface backHandlerInterface;

    /**
     * Created with the fragment. Subclasses bind it to a container and release it when their view
     * goes away.
     */
    protected LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement BackHandlerInterface, or this cast throws
        // ClassCastException at attach time.
        backHandlerInterface = (BackHandlerInterface) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the fragment that started most recently is the one that receives
        // back presses.
        backHandlerInterface.setSelectedFragment(this);
    }

    /**
     * 返回 true 表示已处理：横屏(全屏)时先回到竖屏，竖屏时交给 Activity 关闭页面
     */
    public boolean onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only requests portrait here; any later resizing goes through onConfigurationChanged.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window is sized before full screen is toggled and before the subclass adjusts its
        // views.
        initWindow(newConfig);
        initSurFace(newConfig);
        resetViews(newConfig);
    }

    /**
     * 按屏幕方向调整播放窗口的大小
     */
    protected abstract void initWindow(Configuration newConfig);

    private void initSurFace(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//切全屏
            MediaPlayHelper.setFullScreen(getActivity());
        } else {
            MediaPlayHelper.quitFullScreen(getActivity());
        }
    }

    /**
     * Does nothing by default, so subclasses that need no extra view changes can leave it out.
     */
    protected void resetViews(Configuration newConfig) {
    }
}
