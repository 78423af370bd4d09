/*
 * Shows one camera's video, passed in through the intent as a DeviceModel, and shapes the screen
 * by device kind. A door-access monitor shows door details, a spherical monitor gets pan/tilt/zoom
 * buttons plus a picker for the recorded-video playback time, and any other device gets the plain
 * layout. The embedded EZUIPlayer takes a live or playback URL, and its callbacks plus the mStatus
 * field decide when a new start is allowed. Screen orientation is tracked by an inner sensor
 * listener and by setSurfaceSize, which resizes the player. PTZ button presses become form posts
 * to a cloud start or stop endpoint, using the device token, serial, channel and current speed.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.loper7.date_time_picker.dialog.CardDatePickerDialog;
import com.videogo.openapi.EZConstants;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.model.DeviceModel;
import com.selvetra.ixreto.network.ServerUrl;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.DateUtil;
import com.selvetra.ixreto.util.HttpUtils;
import com.selvetra.ixreto.util.MediaPlayHelper;
import com.selvetra.ixreto.utils.EZOpenUtils;
import com.selvetra.ixreto.utils.ToastUtls;
import com.selvetra.ixreto.utils.WindowSizeChangeNotifier;
import com.selvetra.ixreto.widget.TitleBar;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.FormBody;

/**
 * 海康摄像头实时播放及回放
 */
public class AfHkPlayActivity extends HRBaseActivity implements View.OnClickListener, SurfaceHolder.Callback, WindowSizeChangeNotifier.OnWindowSizeChangedListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Log tag built from the class's simple name and used by every Log.d call below.
     */
    private static String TAG = AfHkPlayActivity.class.getSimpleName();

    /**
     * Embedded player: onCreate gives it the live URL, the Go button swaps in a playback URL, the
     * live tab restores the live URL, and onDestroy releases it.
     */
    @ViewInject(R.id.ezPlayView)
    private EZUIPlayer mEZUIPlayerView;
    /**
     * Overlay shown again when playback fails or finishes and hidden in onPrepared; tapping it
     * goes through startRealPlay.
     */
    @ViewInject(R.id.playBtn)
    private View playBtn;
    @ViewInject(R.id.scaleBtn)
    private ImageView scaleBtn;
    /**
     * Holds the PTZ controls; made visible only in the spherical-monitor branch of onCreate.
     */
    @ViewInject(R.id.sl_ptz_container)
    private View ptzContainer;
    @ViewInject(R.id.ll_normal_monitor)
    private View normalMonitorContainer;

    @ViewInject(R.id.tv_device_type)
    private TextView deviceType;
    @ViewInject(R.id.tv_project_name)
    private TextView projectName;
    @ViewInject(R.id.tv_re_zhaji)
    private TextView reZhaji;
    @ViewInject(R.id.rl_re_zhaji)
    private View reZhajiContainer;
    @ViewInject(R.id.tv_dir_zhaji)
    private TextView dirZhaji;
    @ViewInject(R.id.rl_dir_zhaji)
    private View dirZhajiContainer;

    /**
     * Live/playback tab group; its listener is attached at the very end of onCreate, after the
     * player is configured.
     */
    @ViewInject(R.id.sg_tabs)
    private RadioGroup segmentGroup;
    @ViewInject(R.id.ll_ontime)
    private View layoutOnTime;
    @ViewInject(R.id.ll_playback)
    private View layoutOnPlayBack;

    @ViewInject(R.id.tv_device_name)
    private TextView deviceName;
    @ViewInject(R.id.tv_device_id)
    private TextView deviceId;
    @ViewInject(R.id.ll_spherical_monitor)
    private View sphericalMonitorContainer;
    @ViewInject(R.id.ptz_top_btn)
    private ImageView ptzTopBtn;
    @ViewInject(R.id.ptz_bottom_btn)
    private ImageView ptzBottomBtn;
    @ViewInject(R.id.ptz_left_btn)
    private ImageView ptzLeftBtn;
    @ViewInject(R.id.ptz_right_btn)
    private ImageView ptzRightBtn;
    @ViewInject(R.id.ptz_zoom_left)
    private ImageButton zoomLeftBtn;
    @ViewInject(R.id.ptz_zoom_right)
    private ImageButton zoomRightBtn;
    @ViewInject(R.id.ptz_focal_left)
    private ImageButton focalLeftBtn;
    @ViewInject(R.id.ptz_focal_right)
    private ImageButton focalRightBtn;
    @ViewInject(R.id.rg_tabs_speed)
    private RadioGroup speedRadioGroup;
    @ViewInject(R.id.ptz_zoom_bg)
    private View ptzZoomContainer;
    @ViewInject(R.id.ptz_focal_bg)
    private View ptzFocalContainer;
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.ptz_flip_btn)
    private ImageView ptzFlipBtn;

    /**
     * Read once from the intent extra "deviceModel"; every later step dereferences it, so the
     * activity must be started with that extra, as start() does.
     */
    private DeviceModel deviceModel;

    private MenuItem batchProgressMit;

    @ViewInject(R.id.tb_title_playback)
    private TitleBar playBackTitleBar;
    @ViewInject(R.id.btn_playback_begin)
    private Button playBackBegin;
    @ViewInject(R.id.btn_playback_go)
    private Button playBackGo;
    @ViewInject(R.id.text_playback_info)
    private TextView playBackInfo;
    @ViewInject(R.id.rb_play_ontime)
    private RadioButton waitReviewRBtn;

    /**
     * Play state: startRealPlay refuses to start while this is START or PLAY, realStartPlay sets
     * START, and stopRealPlayUI sets STOP after a failure or finish. A new start is therefore
     * possible only from the initial INIT or from STOP.
     */
    public int mStatus = STATUS_INIT;
    public final static int STATUS_INIT = 1;
    public final static int STATUS_START = 2;
    public final static int STATUS_PLAY = 3;
    public final static int STATUS_STOP = 4;

    /**
     * Speed sent with every PTZ start post; the speed radio group sets it to 2 for fast and 1 for
     * the other two choices.
     */
    private int mSpeed = 1;
    /**
     * Label of the confirm button in the playback date picker.
     */
    private String chooseText = "确定";
    /**
     * Chosen playback start in epoch milliseconds, with 0 meaning nothing chosen yet. The Go
     * button rejects values below 1, and onPrepared seeks only when the value is above 0.
     */
    private Long timePlayBackBegin = 0L;

    /**
     * The orientation that setSurfaceSize last laid out; the scale button reads it to request the
     * opposite orientation.
     */
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * True between surfaceCreated and surfaceDestroyed; the compareAndSet in surfaceCreated lets
     * only the first callback after a destroy act.
     */
    private AtomicBoolean isInitSurface = new AtomicBoolean(false);
    /**
     * Starts true and is cleared by the first surface-triggered start, so later surfaceCreated
     * calls never start playback again.
     */
    private AtomicBoolean isResumePlay = new AtomicBoolean(true);

    /**
     * Launch helper; the extra key "deviceModel" must match the key onCreate reads back with
     * getParcelableExtra.
     */
    public static void start(Activity activity, DeviceModel model) {
        Intent intent = new Intent(activity.getApplicationContext(), AfHkPlayActivity.class);
        intent.putExtra("deviceModel", model);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_hk_play);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields null here, and the next line then throws.
        deviceModel = getIntent().getParcelableExtra("deviceModel");
        deviceName.setText(deviceModel.name);
        deviceId.setText(deviceModel.cameraSn);
        // Chooses the layout: door-control type "3" means a door-access monitor, otherwise
        // monitorType "2" means a spherical monitor, and anything else is a normal monitor. The
        // literal-first equals means a null id simply falls through to the next branch.
        if ("3".equals(deviceModel.doorControlTypeId)) {
            // 门禁监控
            normalMonitorContainer.setVisibility(View.GONE);
            ptzContainer.setVisibility(View.GONE);
            reZhaji.setText(deviceModel.relationDoorName);
            // A doorDirection of 1 shows the exit text; any other value shows the entry text.
            dirZhaji.setText(deviceModel.doorDirection == 1 ? "出门" : "进门");
        } else {
            if ("2".equals(deviceModel.monitorType)) {
                // 球形监控
                titleBar.setVisibility(View.GONE);
                playBackTitleBar.setVisibility(View.VISIBLE);

                playBackBegin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Date picker for the playback start; choosing stores the milliseconds and
                        // writes the formatted time into this button's label.
                        CardDatePickerDialog.Builder builder = new CardDatePickerDialog.Builder(AfHkPlayActivity.this)
                                .setTitle("请选择播放时间")
                                .setOnChoose(chooseText, new Function1<Long, Unit>() {
                                    @Override
                                    public Unit invoke(Long aLong) {
                                        timePlayBackBegin = aLong;
                                        String txtBeign = DateUtil.timeFormat(aLong, "yyyy-MM-dd HH:mm:ss");
                                        playBackBegin.setText("播放时间:" + txtBeign);
                                        return null;
                                    }
                                });
                        // Reopening the picker preselects the earlier choice, but only once one
                        // exists.
                        if (timePlayBackBegin > 0) {
                            builder.setDefaultTime(timePlayBackBegin);
                        }
                        builder.showBackNow(false);
                        CardDatePickerDialog dialog = builder.build();
                        dialog.show();
                    }
                });
                playBackGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a picked time there is no window to build, so the user only gets
                        // a toast.
                        if (timePlayBackBegin < 1) {
                            ToastUtls.showToast(AfHkPlayActivity.this, "请选择播放时间");
                        } else {
                            // The window runs from the picked second to the end of that same day:
                            // the first 8 characters of yyyyMMddHHmmss are the date, and 235959 is
                            // appended. A begin of YYYYMMDD143000 gives an end of YYYYMMDD235959.
                            String begin = DateUtil.timeFormat(timePlayBackBegin, "yyyyMMddHHmmss");
                            String end = begin.substring(0, 8) + "235959";
                            // Builds the recorded-video URL from the camera serial and both
                            // stamps; the player callback's onPrepared also seeks to
                            // timePlayBackBegin whenever it is set.
                            String ezopenUrl = String.format("ezopen://open.ys7.com/%s/1.rec?begin=%s&end=%s", deviceModel.cameraSn, begin, end);
                            mEZUIPlayerView.setUrl(ezopenUrl);
                        }
                    }
                });

                projectName.setText(deviceModel.projectName);
                normalMonitorContainer.setVisibility(View.GONE);
                ptzContainer.setVisibility(View.VISIBLE);
                reZhajiContainer.setVisibility(View.GONE);
                dirZhajiContainer.setVisibility(View.GONE);

                // rb_fast sets speed 2 with the left background, rb_middle sets speed 1 with the
                // middle background, and any other id sets speed 1 with the right background.
                // Middle and the remaining choice therefore send the same speed and differ only in
                // look.
                RadioGroup.OnCheckedChangeListener speedListner = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if (R.id.rb_fast == i) {
                            mSpeed = 2;
                            speedRadioGroup.setBackgroundResource(R.drawable.icon_ptz_speed_left);
                        } else if (R.id.rb_middle == i) {
                            mSpeed = 1;
                            speedRadioGroup.setBackgroundResource(R.drawable.icon_ptz_speed_mid);
                        } else {
                            mSpeed = 1;
                            speedRadioGroup.setBackgroundResource(R.drawable.icon_ptz_speed_right);
                        }
                    }
                };
                speedRadioGroup.setOnCheckedChangeListener(speedListner);

                // Only spherical monitors reach this, so the PTZ touch handlers exist only for
                // them.
                initPtzBtns();
            } else {
                // 普通监控
                normalMonitorContainer.setVisibility(View.VISIBLE);
                ptzContainer.setVisibility(View.GONE);
                reZhajiContainer.setVisibility(View.GONE);
                dirZhajiContainer.setVisibility(View.GONE);
                deviceType.setText(R.string.jiankong);
            }
        }

        // Besides the button ids, onClick also receives taps on the player view itself, where
        // neither branch matches and nothing happens.
        mEZUIPlayerView.setOnClickListener(this);
        EZUIKit.initWithAppKey(HRApplication.getInstance(), "YOUR_EZVIZ_APP_KEY");
        // The SDK gets the app key and this device's monitor token before any URL is set on the
        // player below.
        EZUIKit.setAccessToken(deviceModel.monitorToken);

        // Must be created before setSurfaceSize, which calls isWideScrren on it; moving this line
        // later would dereference null.
        mOrientationDetector = new MyOrientationDetector(this);
        new WindowSizeChangeNotifier(this, this);

        // The first URL is always the device's live stream; playback URLs only come from the Go
        // button.
        mEZUIPlayerView.setUrl(deviceModel.ezopenUrl);
        mEZUIPlayerView.setLoadingView(initProgressBar());
        // Fail and finish both set STOP and show the play button so the user can restart.
        // onPrepared starts playback, seeks when a playback time has been picked, and hides the
        // button.
        mEZUIPlayerView.setCallBack(new EZUIPlayer.EZUIPlayerCallBack() {
            @Override
            public void onPlaySuccess() {
            }

            @Override
            public void onPlayFail(EZUIError error) {
                stopRealPlayUI();
                playBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepared() {
                mEZUIPlayerView.startPlay();
                // Because timePlayBackBegin is not reset in this class, the seek runs on every
                // prepare after a time has been picked.
                if (timePlayBackBegin > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timePlayBackBegin);
                    mEZUIPlayerView.seekPlayback(calendar);
                }
                playBtn.setVisibility(View.GONE);
            }

            @Override
            public void onPlayTime(Calendar calendar) {
            }

            @Override
            public void onPlayFinish() {
                stopRealPlayUI();
                playBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVideoSizeChange(int i, int i1) {
            }
        });

        scaleBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);

        // Sizes the player for the current screen shape before the first start.
        setSurfaceSize();

        // mStatus is still INIT here, so this start goes ahead unless the network check fails.
        startRealPlay();
        segmentGroup.setOnCheckedChangeListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEZUIPlayerView.releasePlayer();
    }

    // 点击播放或切换横竖屏
    @Override
    public void onClick(View v) {
        // Play restarts the stream; the scale button toggles portrait and landscape; any other
        // view id is ignored.
        int id = v.getId();
        if (id == R.id.playBtn) {
            startRealPlay();
        } else if (id == R.id.scaleBtn) {
            // mOrientation is updated by setSurfaceSize after the configuration change, so each
            // tap flips from the layout actually shown.
            if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // 变竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // 变横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    // 记入SurfaceView的各种状态
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated   isInitSurface = " + isInitSurface);
        // Starts only on the first creation that also finds isResumePlay still true, so at most
        // one surface-triggered start happens in this activity's life.
        if (isInitSurface.compareAndSet(false, true) && isResumePlay.get()) {
            isResumePlay.set(false);
            startRealPlay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        isInitSurface.set(false);
    }

    private void startRealPlay() {
        Log.d(TAG, "startRealPlay  mStatus = " + mStatus);
        // A second call while starting or playing would restart the player, so it returns early;
        // only INIT or STOP gets past this check.
        if (mStatus == STATUS_START || mStatus == STATUS_PLAY) {
            return; // 正在启动或播放中，不能开始
        }
        // With no network it returns silently and leaves mStatus unchanged, so the play button
        // still works later.
        if (!EZOpenUtils.isNetworkAvailable(this)) {
            return; // 无网时不能开始
        }

        String rtspUrl = null;
        realStartPlay(rtspUrl);
    }

    private void realStartPlay(String rtspUrl) {
        // START is set before startPlay so that any call arriving meanwhile is rejected by the
        // guard in startRealPlay.
        mStatus = STATUS_START;
        startRealPlayUI();
        mEZUIPlayerView.startPlay();
    }

    private void stopRealPlay() {
        stopRealPlayUI();
        mEZUIPlayerView.stopPlay();
    }

    private void startRealPlayUI() {

    }

    private void stopRealPlayUI() {
        Log.d(TAG, "stopRealPlay");
        // Setting STOP is what reopens the startRealPlay guard after a failure or finish.
        mStatus = STATUS_STOP;
    }

    private MyOrientationDetector mOrientationDetector;

    // 处理窗口
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Every configuration change that reaches this method resizes the player for the new
        // screen shape.
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        setSurfaceSize();
    }

    // 设置窗口大小
    private void setSurfaceSize() {

        // The metrics give the display's current pixel width and height, which swap when the
        // screen rotates.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Portrait keeps the title bar that suits the device, with the playback bar for spherical
        // monitors, and leaves full-screen mode. Landscape hides both bars, gives the player the
        // whole display and enters full-screen.
        if (!mOrientationDetector.isWideScrren()) {
            if ("2".equals(deviceModel.monitorType)) {
                // 球形监控
                titleBar.setVisibility(View.GONE);
                playBackTitleBar.setVisibility(View.VISIBLE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
                playBackTitleBar.setVisibility(View.GONE);
            }
            mEZUIPlayerView.setSurfaceSize(dm.widthPixels, 0);
            MediaPlayHelper.quitFullScreen(this);
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            titleBar.setVisibility(View.GONE);
            playBackTitleBar.setVisibility(View.GONE);
            mEZUIPlayerView.setSurfaceSize(dm.widthPixels, dm.heightPixels);
            MediaPlayHelper.setFullScreen(this);
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Builds the loading view handed to the player: a black RelativeLayout filling its parent,
     * with an indeterminate ProgressBar centred in it that uses R.drawable.progress.
     */
    private View initProgressBar() {
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.parseColor("#000000"));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ProgressBar p = new ProgressBar(this);
        p.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress));
        layout.addView(p, params);

        return layout;
    }

    @Override
    public void onWindowSizeChanged(int w, int h, int oldw, int oldh) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The live tab restores the live URL and starts play if the player view is activated. The
        // playback tab only swaps layouts, and playback waits for the Go button.
        if (i == R.id.rb_play_ontime) {
            layoutOnTime.setVisibility(View.VISIBLE);
            layoutOnPlayBack.setVisibility(View.GONE);
            mEZUIPlayerView.setUrl(deviceModel.ezopenUrl);
            if (mEZUIPlayerView.isActivated()) {
                mEZUIPlayerView.startPlay();
            }
        } else {
            layoutOnTime.setVisibility(View.GONE);
            layoutOnPlayBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner, non-static class so it can read and set the enclosing activity's requested
     * orientation.
     */
    public class MyOrientationDetector extends OrientationEventListener {

        private int mLastOrientation = 0;
        private WindowManager mWindowManager;

        public MyOrientationDetector(Context context) {
            super(context);
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        /**
         * Landscape means width strictly greater than height; a square display counts as portrait.
         */
        public boolean isWideScrren() {
            Display defaultDisplay = mWindowManager.getDefaultDisplay();
            Point ptScreenSize = new Point();
            defaultDisplay.getSize(ptScreenSize);
            return (ptScreenSize.x > ptScreenSize.y);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Raw degrees are first reduced to one of four 90-degree buckets; see
            // getCurentOrientationEx.
            orientation = getCurentOrientationEx(orientation);
            // Acts only when the bucket changes and the new bucket is not 270. mLastOrientation
            // starts at 0, so the first reading in bucket 0 does nothing.
            if (orientation != mLastOrientation && orientation != 270) {
                mLastOrientation = orientation;
                final int requestedOrientation = getRequestedOrientation();

                // When the scale button has locked the screen to portrait or landscape, a later
                // physical turn into a new bucket unlocks it to SENSOR. For example, after forcing
                // LANDSCAPE, tilting into bucket 90 hands rotation back to the sensor.
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }

        private int getCurentOrientationEx(int orientation) {
            int curentorientation = 0;
            // Buckets are [315,360) and [0,45) to 0, [45,135) to 90, [135,225) to 180, and
            // [225,315) to 270. For example 100 gives 90 and 330 gives 0. A negative reading is
            // below 45 and so also maps to 0.
            if (orientation >= 315 || orientation < 45) {
                curentorientation = 0;
            } else if (orientation >= 45 && orientation < 135) {
                curentorientation = 90;
            } else if (orientation >= 135 && orientation < 225) {
                curentorientation = 180;
            } else if (orientation >= 225 && orientation < 315) {
                curentorientation = 270;
            }
            return curentorientation;
        }
    }

    /**
     * All eight PTZ buttons share one listener, which tells them apart by view id.
     */
    private void initPtzBtns() {
        ptzTopBtn.setOnTouchListener(mOnTouchListener);
        ptzBottomBtn.setOnTouchListener(mOnTouchListener);
        ptzLeftBtn.setOnTouchListener(mOnTouchListener);
        ptzRightBtn.setOnTouchListener(mOnTouchListener);
        zoomLeftBtn.setOnTouchListener(mOnTouchListener);
        zoomRightBtn.setOnTouchListener(mOnTouchListener);
        focalLeftBtn.setOnTouchListener(mOnTouchListener);
        focalRightBtn.setOnTouchListener(mOnTouchListener);
    }

    /**
     * On press it highlights the pressed control's background and sends a start command. On
     * release it restores the plain background and sends a stop for the same direction. Other
     * actions such as MOVE are ignored. Returning false leaves the event unconsumed, so the views'
     * own handling still runs.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.ptz_top_btn:
                        sphericalMonitorContainer.setBackgroundResource(R.drawable.ptz_up_sel);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTART);
                        break;
                    case R.id.ptz_bottom_btn:
                        sphericalMonitorContainer.setBackgroundResource(R.drawable.ptz_bottom_sel);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTART);
                        break;
                    case R.id.ptz_left_btn:
                        sphericalMonitorContainer.setBackgroundResource(R.drawable.ptz_left_sel);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTART);
                        break;
                    case R.id.ptz_right_btn:
                        sphericalMonitorContainer.setBackgroundResource(R.drawable.ptz_right_sel);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTART);
                        break;
                    case R.id.ptz_zoom_left:
                        ptzZoomContainer.setBackgroundResource(R.drawable.icon_ptz_zoom_left);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTART);
                        break;
                    case R.id.ptz_zoom_right:
                        ptzZoomContainer.setBackgroundResource(R.drawable.icon_ptz_zoom_right);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomIn, EZConstants.EZPTZAction.EZPTZActionSTART);
                        break;

                    case R.id.ptz_focal_left:
                        ptzFocalContainer.setBackgroundResource(R.drawable.icon_ptz_focal_left);
                        // The focal buttons pass the raw codes 10 and 11 straight to the int
                        // overload instead of going through an EZPTZCommand.
                        ptzOption(10, EZConstants.EZPTZAction.EZPTZActionSTART);
                        break;
                    case R.id.ptz_focal_right:
                        ptzFocalContainer.setBackgroundResource(R.drawable.icon_ptz_focal_right);
                        ptzOption(11, EZConstants.EZPTZAction.EZPTZActionSTART);
                        break;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                switch (v.getId()) {
                    case R.id.ptz_top_btn:
                        sphericalMonitorContainer.setBackgroundResource(R.drawable.ptz_bg);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTOP);
                        break;
                    case R.id.ptz_bottom_btn:
                        sphericalMonitorContainer.setBackgroundResource(R.drawable.ptz_bg);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTOP);
                        break;
                    case R.id.ptz_left_btn:
                        sphericalMonitorContainer.setBackgroundResource(R.drawable.ptz_bg);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTOP);
                        break;
                    case R.id.ptz_right_btn:
                        sphericalMonitorContainer.setBackgroundResource(R.drawable.ptz_bg);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTOP);
                        break;
                    case R.id.ptz_zoom_left:
                        ptzZoomContainer.setBackgroundResource(R.drawable.icon_ptz_zoom_bg);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTOP);
                        break;
                    case R.id.ptz_zoom_right:
                        ptzZoomContainer.setBackgroundResource(R.drawable.icon_ptz_zoom_bg);
                        ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomIn, EZConstants.EZPTZAction.EZPTZActionSTOP);
                        break;
                    case R.id.ptz_focal_left:
                        ptzFocalContainer.setBackgroundResource(R.drawable.icon_ptz_focal_bg);
                        ptzOption(10, EZConstants.EZPTZAction.EZPTZActionSTOP);
                        break;
                    case R.id.ptz_focal_right:
                        ptzFocalContainer.setBackgroundResource(R.drawable.icon_ptz_focal_bg);
                        ptzOption(11, EZConstants.EZPTZAction.EZPTZActionSTOP);
                        break;
                }
            }
            return false;
        }
    };

    /**
     * The start form carries the token, serial, channel, direction code and mSpeed, with the speed
     * read at the moment the button is pressed.
     */
    private void ptzPost(int direct) throws IOException {
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        formEncodingBuilder.add("accessToken", deviceModel.monitorToken)
                .add("deviceSerial", deviceModel.cameraSn)
                .add("channelNo", String.valueOf(deviceModel.channelNo))
                .add("direction", String.valueOf(direct))
                .add("speed", String.valueOf(mSpeed));

        HttpUtils.post(ServerUrl.of("https://open.ys7.com/api/lapp/device/ptz/start"), formEncodingBuilder.build());
    }

    /**
     * Same form as ptzPost, but without speed, posted to the stop endpoint.
     */
    private void ptzStopPost(int direct) throws IOException {
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        formEncodingBuilder.add("accessToken", deviceModel.monitorToken)
                .add("deviceSerial", deviceModel.cameraSn)
                .add("channelNo", String.valueOf(deviceModel.channelNo))
                .add("direction", String.valueOf(direct));
        HttpUtils.post(ServerUrl.of("https://open.ys7.com/api/lapp/device/ptz/stop"), formEncodingBuilder.build());
    }

    /**
     * 云台控制(开始/停止)
     */
    private void ptzOption(int direct, EZConstants.EZPTZAction action) {
        // START sends the start post and any other action sends the stop post. An IOException is
        // printed and swallowed, so the highlight still changes while the camera may not move.
        try {
            if (action == EZConstants.EZPTZAction.EZPTZActionSTART)
                ptzPost(direct);
            else {
                ptzStopPost(direct);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void ptzOption(EZConstants.EZPTZCommand command, EZConstants.EZPTZAction action) {
        // Converts the SDK command to its int code, which becomes the direction field of the form.
        ptzOption(command.getCommand(), action);
    }

}
