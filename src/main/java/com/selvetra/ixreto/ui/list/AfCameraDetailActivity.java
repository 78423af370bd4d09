/*
 * Shows one camera or door device's details and its live video, with a portrait or landscape
 * full-screen layout. start() passes the DeviceModel as the "deviceModel" extra, which onCreate
 * reads to fill the labels and bind the SDK play window, with a MyBaseWindowListener, to
 * liveWindow. A play tap sets isPlay and calls play(), and every play() stops any earlier stream
 * first. onPause always stops, onResume restarts only if isPlay was set, and onDestroy releases
 * the window. The full-screen button only requests an orientation, and onConfigurationChanged then
 * resizes the container and switches the window's full-screen flag.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.DeviceModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.BGAProgressBar;

import java.io.File;
import java.io.FileOutputStream;

public class AfCameraDetailActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * Uses the application context and the "deviceModel" key, which onCreate reads back, so the
     * two keys must stay identical.
     */
    public static void start(Activity act, DeviceModel deviceModel) {
        Intent intent = new Intent(act.getApplicationContext(), AfCameraDetailActivity.class);
        intent.putExtra("deviceModel", deviceModel);
        act.startActivity(intent);
    }

    @ViewInject(R.id.live_window_content)
    private FrameLayout liveWindow;

    @ViewInject(R.id.iv_play_btn)
    private ImageView playBtn;

    @ViewInject(R.id.iv_fullscreen_btn)
    private View fullScreenBtn;

    @ViewInject(R.id.rl_video_container)
    private FrameLayout videoContainer;

    @ViewInject(R.id.pb_loading)
    private BGAProgressBar progressBar;

    @ViewInject(R.id.tv_device_name)
    private TextView deviceName;

    @ViewInject(R.id.tv_device_id)
    private TextView deviceId;

    @ViewInject(R.id.tv_device_type)
    private TextView deviceType;

    @ViewInject(R.id.tv_re_zhaji)
    private TextView reZhaji;

    @ViewInject(R.id.rl_re_zhaji)
    private View reZhajiContainer;

    @ViewInject(R.id.tv_dir_zhaji)
    private TextView dirZhaji;

    @ViewInject(R.id.rl_dir_zhaji)
    private View dirZhajiContainer;

    private DeviceModel deviceModel;


    protected LCOpenSDK_EventListener listener;

    protected LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();
    protected Handler mHander = new Handler();

    /**
     * Set only by the play button, so onResume restarts the stream only after the user has started
     * it at least once.
     */
    private boolean isPlay = false;
    /**
     * Holds the orientation last requested, not the one actually shown, and flips on each
     * full-screen tap.
     */
    private boolean isFullScreen = false;
    /**
     * Passed to playRtspReal as its stream-mode argument, and nothing here changes it from 0.
     */
    private int bateMode = 0;

    private OrientationEventListener mOrientationListener;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_kaoqin_detail);

    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The injected views are read right after this call, so they must already be bound when it
        // returns.
        super.onCreate(icicle);
        LCOpenSDK_Api.setHost("openapi.lechange.cn:443");

        // The lines below dereference the model, so the activity must be opened through start() or
        // with an equivalent extra.
        deviceModel = getIntent().getParcelableExtra("deviceModel");

        deviceName.setText(deviceModel.name);
        deviceId.setText(deviceModel.cameraSn);

        // Type id "3" shows the related door and a direction label picked by doorDirection == 1.
        // Any other id hides both door rows and sets the monitoring type text instead.
        if ("3".equals(deviceModel.doorControlTypeId)) { // 门禁
            reZhaji.setText(deviceModel.relationDoorName);
            dirZhaji.setText(deviceModel.doorDirection == 1 ? "出门" : "进门");
        } else { // 监控
            reZhajiContainer.setVisibility(View.GONE);
            dirZhajiContainer.setVisibility(View.GONE);
            deviceType.setText(R.string.jiankong);
        }

        // Binds the SDK window to the liveWindow frame at index 0. The listener is attached before
        // any play() call, so it receives results from the very first stream.
        mPlayWin.initPlayWindow(this, liveWindow, 0);
        listener = new MyBaseWindowListener();
        mPlayWin.setWindowListener(listener);
        mPlayWin.openTouchListener();


        playBtn.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause has already stopped the stream, so this restarts it only when the user had
        // pressed play before.
        if(isPlay) {
            play(-1);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, even if play() was never called.
        stop(-1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the play window is released, so play() and stop() must not run again.
        mPlayWin.uninitPlayWindow();
    }


    /**
     * Calling stop() first keeps a repeated tap or a resume from opening a second stream. The
     * spinner stays up, and the play button stays hidden, until onPlayBegan or a failure result
     * arrives.
     */
    public void play(int delayTime) {
        //防止多次调用播放器
        stop(-1);

        progressBar.setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.GONE);
        // The camera serial fills two argument slots, with channel 0 and the current bateMode.
        mPlayWin.playRtspReal(deviceModel.monitorToken, deviceModel.cameraSn, deviceModel.cameraSn, 0, bateMode, true);
    }

    public void stop(int delayTime) {
        // Called whatever the current state, including before any stream has started.
        mPlayWin.stopRtspReal();
        if (mHander != null) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    class MyBaseWindowListener extends LCOpenSDK_EventListener {

        @Override
        public void onPlayerResult(int windowId, String playId, int cbMsgType) {
            if(cbMsgType == 99) {
                // The view and toast changes are posted with runOnUiThread, so they run on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        playBtn.setVisibility(View.VISIBLE);
                        ToastManager.show(AfCameraDetailActivity.this, "画面打开失败,请检查网络或秘钥后重试");
                    }
                });

            } else if (playId.equals("0") || playId.equals("1") ||
                    playId.equals("3") || playId.equals("7")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        playBtn.setVisibility(View.VISIBLE);
                        ToastManager.show(AfCameraDetailActivity.this, "画面打开失败,请检查网络或秘钥后重试");
                    }
                });
            }
        }

        @Override
        public void onWindowLongPressBegin(int windowId, Direction direction, float x, float y) {

        }

        @Override
        public void onWindowLongPressEnd(int windowId) {

        }

        @Override
        public void onSlipping(int windowId, Direction slipDirection, float startPointX, float startPointY, float endPointX, float endPointY) {

        }

        @Override
        public boolean onSlipBegin(int windowId, Direction slipDirection, float startPointX, float startPointY) {
            return true;
        }

        @Override
        public void onSlipEnd(int windowId, Direction slipDirection, float startPointX, float startPointY) {

        }
        @Override
        public void onZooming(int windowId, float scale) {

        }

        @Override
        public void onZoomEnd(int windowId, ZoomType zoomType) {

        }
        @Override
        public void onStreamCallback(int playerId, byte[] data, int size) {
            // Each chunk reopens streamCallback.ts in the app files directory in append mode, so
            // the file keeps growing across chunks and sessions. A write error is only printed.
            FileOutputStream localFileOutputStream = null;
            try {
                File streamFile = new File(AfCameraDetailActivity.this.getFilesDir(), "streamCallback.ts");
                localFileOutputStream = new FileOutputStream(streamFile, true);
                localFileOutputStream.write(data);
                localFileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlayBegan(int windowId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_btn:
                isPlay = true;
                play(-1);
                break;
            case R.id.iv_fullscreen_btn:
                // For example, a first tap requests landscape and sets isFullScreen to true, and a
                // second tap requests portrait.
                if(isFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                isFullScreen = !isFullScreen;
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs in a fixed order: resize the container, then set or clear the full-screen flag,
        // then the resetViews hook.
        super.onConfigurationChanged(newConfig);
        initWindow(newConfig);
        initSurFace(newConfig);
        resetViews(newConfig);
    }

    protected void initWindow(Configuration newConfig) {
        // The cast needs the container's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams cfg = (LinearLayout.LayoutParams)videoContainer.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            cfg.width = dm.widthPixels;
            cfg.height = dm.heightPixels;
            cfg.setMargins(0, 0, 0, 0);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            cfg.width = dm.widthPixels;
            // Keeps a 16:9 box with integer division. For example, a width of 1080 gives 9720 / 16
            // = 607 pixels, with a 10-pixel top margin.
            cfg.height = cfg.width * 9/16;
            cfg.setMargins(0, 10, 0, 0);
        }
        videoContainer.setLayoutParams(cfg);
    }

    private void initSurFace(Configuration newConfig) {
        // Landscape hides the status bar, and any other orientation restores it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){//切全屏
            setFullScreen(this);
        }else{
            quitFullScreen(this);
        }
    }

    public static void setFullScreen(Activity activity){
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void quitFullScreen(Activity activity){
        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        // Clears only the full-screen bit and leaves the other window flags as they were.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attr);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Empty hook for subclasses. It runs last, after the container and window flags have been
     * updated.
     */
    protected void resetViews(Configuration newConfig) {
    }
}
