package com.selvetra.ixreto.app;

import android.app.Application;
import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.tordanix.okamilib.utils.DeviceUtil;
import com.umeng.commonsdk.UMConfigure;
import com.selvetra.ixreto.util.PathUtil;

import org.litepal.LitePal;
import org.xutils.x;

public class HRApplication extends Application {

    /**
     * The installed version, sent with requests (vcode) and compared with the server's latest.
     */
    public static DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Set in onCreate; until then getContext() throws a NullPointerException.
     */
    private static HRApplication instance = null;

    private boolean isInit = false;

    public static class DeviceInfo {
        public int vCode;
        public String vName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Filled before anything else, so every later request can carry the version.
        deviceInfo.vCode = DeviceUtil.getVersionCode(this);
        deviceInfo.vName = DeviceUtil.getVersionName(this);
        PathUtil.initDirs(this);
        // 本地数据库 (home grid), used as soon as a user is logged in.
        LitePal.initialize(this);
        // xUtils: DensityUtil (RegisterActivity) reads the app through x.app()
        x.Ext.init(this);
    }

    public static HRApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * 第三方SDK初始化, only once the user has agreed to the protocol; later calls do nothing.
     * Analytics calls are skipped until this has run.
     */
    public void initSdk() {
        // Guards against a second initialisation in this process. The flag is not stored, so it is
        // false again after each restart.
        if (isInit) {
            return;
        }
        // 友盟统计
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        // X5内核, loads in the background; until it is ready X5 WebViews use the system WebView.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
            }
        });
        // Set only after both calls return, so an exception leaves it false and a later call tries
        // again.
        isInit = true;
    }
}
