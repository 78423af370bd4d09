/*
 * Base class for screens that handles status-bar styling, analytics lifecycle reporting, Rx
 * subscription cleanup, broadcast receivers and a shared loading dialog. The status bar is styled
 * before the base creation runs. Analytics resume and pause calls are sent only once the
 * application reports it is initialised. The disposable container and the dialog are both created
 * lazily and set to null when released. Receivers registered through registerBroadcastReceiver are
 * kept in a list until unRegisterBroadcastReceiver releases them, and each one forwards broadcasts
 * to the overridable onReceive hook.
 */
package com.selvetra.ixreto.ui.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.tordanix.okamilib.base.BaseActivity;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.callback.KmNetworkCallback;
import com.selvetra.ixreto.entry.NetResult;
import com.selvetra.ixreto.network.ServerUrl;
import com.selvetra.ixreto.widget.SSLoadingDialog;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("FieldCanBeLocal")
public abstract class HRBaseActivity extends BaseActivity implements KmNetworkCallback {
    private ArrayList<HrBroadcastReceiver> receivers = new ArrayList<>();
    private CompositeDisposable compositeDisposable = null;
    private SSLoadingDialog mProgressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window flags are applied before super.onCreate, so they are set before the base class
        // does its creation work.
        setTranslucentForStatus();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both onResume and onPause use the same isInit() check, so analytics calls stay paired as
        // long as the init state does not change between them.
        if (((HRApplication) getApplication()).isInit()) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (((HRApplication) getApplication()).isInit()) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset to null after disposing, because a disposed CompositeDisposable would immediately
        // dispose anything added later; getCompositeDisposable then builds a fresh one.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    public CompositeDisposable getCompositeDisposable() {
        // Created on first request, so screens that never subscribe allocate nothing.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    /**
     * 状态栏处理
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentForStatus() {
        // On Lollipop and later the app draws an opaque white status bar. On KitKat the bar is
        // made translucent instead. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置状态栏为透明模式
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Returns no callback by default; subclasses override this to supply one.
     */
    protected KmNetworkCallback initNetworkCallback() {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, NetResult result, boolean cache, Object tag) {
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Throwable throwable, Object tag) {
    }

    @Override
    public Map<String, String> getUrlParams(int requestCode) {
        // A new map is built on every call, so callers may add entries without affecting other
        // requests. vcode comes from the device info and systemType is always "1".
        Map<String, String> params = new HashMap<>();
        params.put("vcode", String.valueOf(HRApplication.deviceInfo.vCode));
        params.put("systemType", "1");
        return params;
    }

    protected String getFullAction(String action) {
        return ServerUrl.of("http://api.hrservice.example" + action);
    }

    /**
     * 适用于6.0以后直接 getColor(int) 方法的获取颜色资源的方式 , 替换旧有的这种方式：
     * getResources().getColor(resourceId)
     *
     * @param colorId 颜色资源Id
     */
    protected final int getResColor(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(colorId);
        } else {
            return getResources().getColor(colorId);
        }
    }

    //region 广播相关
    private class HrBroadcastReceiver extends BroadcastReceiver {

        /**
         * The weak reference means the receiver does not keep the activity reachable; once the
         * activity is collected, broadcasts are dropped.
         */
        private WeakReference<HRBaseActivity> activityWeakReference = null;

        public HrBroadcastReceiver(HRBaseActivity activity) {
            activityWeakReference = new WeakReference<HRBaseActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            HRBaseActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onReceive(context, intent);
            }
        }
    }

    /**
     * Default no-op hook called for every registered action; subclasses can tell the actions apart
     * with intent.getAction().
     */
    public void onReceive(Context context, Intent intent) {

    }

    /**
     * Each call creates and tracks a new receiver, so registering the same action twice makes
     * onReceive fire twice per broadcast.
     */
    public void registerBroadcastReceiver(String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        HrBroadcastReceiver receiver = new HrBroadcastReceiver(this);
        receivers.add(receiver);
        registerReceiver(receiver, filter);
    }

    /**
     * One receiver covers all the given actions.
     */
    public void registerBroadcastReceiver(String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        HrBroadcastReceiver receiver = new HrBroadcastReceiver(this);
        receivers.add(receiver);
        registerReceiver(receiver, filter);
    }

    public void unRegisterBroadcastReceiver() {
        for (HrBroadcastReceiver receiver : receivers) {
            unregisterReceiver(receiver);
        }
        // Clearing the list stops a second call from unregistering the same receivers again.
        receivers.clear();
    }
    //endregion

    //region Dialog相关
    // 自定义Loading dialog
    protected void showCustomDialog() {
        if (mProgressDialog == null) {
            // An existing dialog is reused; a new one is created only after dismissCustomDialog
            // has cleared it.
            mProgressDialog = new SSLoadingDialog(this, R.style.dialog);
        }
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();
    }

    protected void showCustomDialog(boolean cancle) {
        if (mProgressDialog == null) {
            mProgressDialog = new SSLoadingDialog(this, R.style.dialog);
        }
        mProgressDialog.setCanceledOnTouchOutside(cancle);
        mProgressDialog.show();
    }

    protected void showCustomDialog(boolean cancleTouch, String tips, boolean cancle) {
        if (mProgressDialog == null) {
            mProgressDialog = new SSLoadingDialog(this, R.style.dialog);
        }
        mProgressDialog.setCanceledOnTouchOutside(cancleTouch);
        mProgressDialog.setCancelable(cancle);
        // Only this overload skips show when the dialog is already visible; the other overloads
        // call show unconditionally.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show(tips);
        }
    }

    protected void dismissCustomDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so the next show builds a new dialog.
            mProgressDialog = null;
        }
    }
    //endregion
}
