/*
 * Plays the live stream of one Lechange camera, taken from the "deviceModel" Parcelable in the
 * arguments. onCreateView binds the play window to liveWindow and installs the event listener.
 * onResume starts the stream, onPause stops it and onDestroyView releases the window, so the
 * stream restarts on each resume. Player callbacks switch the spinner and play button on the UI
 * thread. Swipes send pan-tilt moves and stops through LechangeUtil, and the end of a pinch sends
 * a zoom step. The full-screen button flips the orientation. onConfigurationChanged in the base
 * class then resizes the video container and shows or hides the host's title bar.
 */
package com.selvetra.ixreto.ui.list;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.ChannelPTZInfo;
import com.selvetra.ixreto.model.DeviceModel;
import com.selvetra.ixreto.util.LechangeUtil;

/**
 * 大华(乐橙)摄像头实时播放：进入即播放，打开失败时显示播放按钮重试；
 * 在画面上滑动转动云台，双指缩放变倍。
 */
public class MediaPlayOnlineFragment extends MediaPlayFragment implements View.OnClickListener {

    @ViewInject(R.id.rl_video_container)
    private FrameLayout videoContainer;

    @ViewInject(R.id.live_window_content)
    private FrameLayout liveWindow;

    @ViewInject(R.id.iv_play_btn)
    private ImageView playBtn;

    @ViewInject(R.id.iv_fullscreen_btn)
    private View fullScreenBtn;

    @ViewInject(R.id.pb_loading)
    private ProgressBar progressBar;

    @ViewInject(R.id.tv_device_name)
    private TextView deviceName;

    @ViewInject(R.id.tv_device_id)
    private TextView deviceId;

    /**
     * Read in onCreateView and used by play and controlPtz. If the argument is missing,
     * deviceModel is null and the name lookup right after throws.
     */
    private DeviceModel deviceModel;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fgm_media_play_online, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        deviceModel = getArguments().getParcelable("deviceModel");
        deviceName.setText(deviceModel.name);
        deviceId.setText(deviceModel.cameraSn);

        mPlayWin.initPlayWindow(getActivity(), liveWindow, 0);
        mPlayWin.setWindowListener(new MyBaseWindowListener());
        // Turns on touch handling, so the slip and zoom callbacks in MyBaseWindowListener can
        // fire.
        mPlayWin.openTouchListener();

        playBtn.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, including the first display, and paired with the stop in
        // onPause.
        play();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 离开页面即停止拉流
        mPlayWin.stopRtspReal();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the window after the view is gone. A new view for the same fragment would call
        // initPlayWindow again in onCreateView.
        mPlayWin.uninitPlayWindow();
    }

    private void play() {
        //防止多次调用播放器
        mPlayWin.stopRtspReal();
        // The spinner stays visible and the button hidden until onPlayBegan or a failure callback
        // switches them.
        progressBar.setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.GONE);
        mPlayWin.playRtspReal(deviceModel.monitorToken, deviceModel.cameraSn, deviceModel.cameraSn, 0, 0, true);
    }

    private void controlPtz(ChannelPTZInfo.Operation operation, ChannelPTZInfo.Direction direction, ChannelPTZInfo.Duration duration) {
        // Each call builds one ChannelPTZInfo and sends it asynchronously, with the same token and
        // serial used for playback.
        LechangeUtil.getInstance().AsynControlPtz(deviceModel.cameraSn, new ChannelPTZInfo(operation, direction, duration), deviceModel.monitorToken);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_btn:
                play();
                break;
            case R.id.iv_fullscreen_btn:
                // Flips the current orientation. The window resize and full-screen change come
                // later, through onConfigurationChanged.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initWindow(Configuration newConfig) {
        LinearLayout.LayoutParams cfg = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a portrait screen 1080 pixels wide gives a height of 1080 * 9 / 16 = 607 after
        // integer division. In landscape the container takes the full screen height. The cast
        // assumes the container's parent is a LinearLayout.
        cfg.width = dm.widthPixels;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cfg.height = dm.heightPixels;
        } else {
            cfg.height = dm.widthPixels * 9 / 16;
        }
        videoContainer.setLayoutParams(cfg);
    }

    /**
     * The host must be AfLivePalyActivity, or this cast throws. Hiding the title bar only in
     * landscape matches the full-screen toggle in the base class.
     */
    @Override
    protected void resetViews(Configuration newConfig) {
        // 全屏时隐藏标题栏
        ((AfLivePalyActivity) getActivity()).toggleTitle(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Every view change made from these callbacks is posted, so it runs on the UI thread.
     */
    class MyBaseWindowListener extends LCOpenSDK_EventListener {

        @Override
        public void onPlayerResult(int windowId, String playId, int cbMsgType) {
            // 与 AfCameraDetailActivity 相同：消息类型 99 或这几个 playId 都算打开失败
            if (cbMsgType == 99 || playId.equals("0") || playId.equals("1")
                    || playId.equals("3") || playId.equals("7")) {
                // SDK 回调可能不在主线程
                playBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        playBtn.setVisibility(View.VISIBLE);
                        ToastManager.show(playBtn.getContext(), "画面打开失败,请检查网络或秘钥后重试");
                    }
                });
            }
        }

        @Override
        public void onPlayBegan(int windowId) {
            // Hides the spinner once frames start, leaving the play button hidden.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Example: a left swipe maps to Direction.Left and starts a Long move, which keeps going
         * until onSlipEnd sends Stop. A slip name with no same-named direction would throw
         * IllegalArgumentException.
         */
        @Override
        public boolean onSlipBegin(int windowId, Direction slipDirection, float startPointX, float startPointY) {
            // 滑动方向与云台方向同名(Up/Down/Left/Right)
            controlPtz(ChannelPTZInfo.Operation.Move, ChannelPTZInfo.Direction.valueOf(slipDirection.name()), ChannelPTZInfo.Duration.Long);
            return true;
        }

        @Override
        public void onSlipEnd(int windowId, Direction slipDirection, float startPointX, float startPointY) {
            // Stop passes no direction and no duration; it ends the move started in onSlipBegin.
            controlPtz(ChannelPTZInfo.Operation.Stop, null, null);
        }

        @Override
        public void onZoomEnd(int windowId, ZoomType zoomType) {
            // A single Short zoom step is sent when the pinch ends, with no matching Stop call.
            controlPtz(ChannelPTZInfo.Operation.Move,
                    zoomType == ZoomType.ZOOM_IN ? ChannelPTZInfo.Direction.ZoomIn : ChannelPTZInfo.Direction.ZoomOut,
                    ChannelPTZInfo.Duration.Short);
        }
    }
}
