/*
 * Hosts a live-play screen for one device: start packs the DeviceModel into the intent, and
 * onCreate reads it back and passes it to a new MediaPlayOnlineFragment in the container through
 * its arguments bundle. Back presses go first to whichever MediaPlayFragment was registered
 * through setSelectedFragment. toggleTitle lets any thread show or hide the title bar.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.DeviceModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

public class AfLivePalyActivity extends HRBaseActivity implements MediaPlayFragment.BackHandlerInterface {
    @ViewInject(R.id.fl_container)
    private FrameLayout fgContainer;

    private DeviceModel deviceModel;
    private MediaPlayFragment mMediaPlayFragment;

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    public static void start(Activity context, DeviceModel model){
        // The intent is built from the application context but launched from the calling activity,
        // so it joins that activity's task and needs no new-task flag.
        Intent starter = new Intent(context.getApplicationContext(), AfLivePalyActivity.class);
        starter.putExtra("deviceModel", model);
        context.startActivity(starter);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_live_play);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK host is set before the player fragment is committed below.
        LCOpenSDK_Api.setHost("openapi.lechange.cn:443");

        //跳转页面播放
        deviceModel = getIntent().getParcelableExtra("deviceModel");

        FragmentManager fgManager = getSupportFragmentManager();
        FragmentTransaction fgtransaction = fgManager.beginTransaction();
        Bundle bundle = new Bundle();
        MediaPlayOnlineFragment mediaPlayOnlineFragment = new MediaPlayOnlineFragment();
        bundle.putParcelable("deviceModel", deviceModel);
        mediaPlayOnlineFragment.setArguments(bundle);
        // replace swaps out anything already in the container, including a fragment restored after
        // recreation. commitAllowingStateLoss lets the commit go through even after state has been
        // saved, at the cost of it not being kept in that saved state.
        fgtransaction.replace(R.id.fl_container, mediaPlayOnlineFragment).commitAllowingStateLoss();
    }

    public void toggleTitle(boolean isShow) {
        // The change is posted to the UI thread so that callers on worker threads can change
        // visibility; GONE also frees the title bar's space in the layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleBar.setVisibility(isShow?View.VISIBLE:View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // If no fragment is registered, or the fragment returns false, the default back handling
        // runs; true means the fragment consumed the press.
        if(null == mMediaPlayFragment || (null != mMediaPlayFragment && !mMediaPlayFragment.onBackPressed()) ) {
            super.onBackPressed();
        }
    }

    @Override
    public void setSelectedFragment(MediaPlayFragment fragment) {
        this.mMediaPlayFragment = fragment;
    }
}
