// Plain stand-in for the EZVIZ player SDK (a device/cloud service, not rebuilt): lets the app's code run.
package com.ezvizuikit.open;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Calendar;

/**
 * 播放器视图：萤石云在这里连不上，开始播放后显示加载视图，随后回调 onPlayFail。
 */
public class EZUIPlayer extends FrameLayout {

    public interface EZUIPlayerCallBack {
        void onPlaySuccess();

        void onPlayFail(EZUIError error);

        void onPrepared();

        void onPlayTime(Calendar calendar);

        void onPlayFinish();

        void onVideoSizeChange(int width, int height);
    }

    private String url;
    private View loadingView;
    private EZUIPlayerCallBack callBack;

    private final Runnable playFailed = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            if (callBack != null) {
                callBack.onPlayFail(new EZUIError("无法连接萤石云，播放失败: " + url));
            }
        }
    };

    public EZUIPlayer(Context context) {
        super(context);
    }

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLoadingView(View view) {
        if (loadingView != null) {
            removeView(loadingView);
        }
        loadingView = view;
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallBack(EZUIPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Unlike the EZVIZ SDK player, which streams video and reports onPlaySuccess, this stub never
     * plays. It shows the loading view and posts playFailed, so every start ends in onPlayFail on
     * a later main-loop pass.
     */
    public void startPlay() {
        removeCallbacks(playFailed);
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
        post(playFailed);
    }

    public void stopPlay() {
        removeCallbacks(playFailed);
        hideLoading();
    }

    public void releasePlayer() {
        stopPlay();
        callBack = null;
    }

    // 没有在播放的录像，无处可跳
    public void seekPlayback(Calendar calendar) {
    }

    // 高为 0 时按 16:9 由宽算出
    public void setSurfaceSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = width;
        lp.height = height == 0 ? width * 9 / 16 : height;
        setLayoutParams(lp);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }
}
