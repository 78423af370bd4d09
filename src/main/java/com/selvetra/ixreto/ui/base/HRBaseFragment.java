/*
 * Base class for fragments that connects network results to an optional callback and provides
 * shared request, broadcast, Rx-cleanup and loading-dialog helpers. initNetwork builds an
 * HRNetManager only when initNetworkCallback returns a callback. That manager forwards success and
 * failure to the callback after its own handling. requestPost and requestGet take their URL
 * parameters from the same callback and pass method code 1 or 0 to request. Receivers are
 * registered on the host activity, and the dialog is built with it as context, so these helpers
 * assume the fragment is attached.
 */
package com.selvetra.ixreto.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tordanix.okamilib.base.BaseFragment;
import com.tordanix.okamilib.network.BaseNetManager;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.callback.KmNetworkCallback;
import com.selvetra.ixreto.entry.NetResult;
import com.selvetra.ixreto.manager.HRNetManager;
import com.selvetra.ixreto.widget.SSLoadingDialog;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class HRBaseFragment extends BaseFragment implements KmNetworkCallback {
    private ArrayList<HrBroadcastReceiver> receivers = new ArrayList<>();
    private CompositeDisposable compositeDisposable = null;
    private SSLoadingDialog mProgressDialog;

    @Override
    protected BaseNetManager initNetwork() {
        // With no callback, no network manager is created.
        final KmNetworkCallback callback = initNetworkCallback();
        return callback == null ? null : new HRNetManager(getActivity().getApplicationContext()) {
            @Override
            protected void onSuccess(int requestCode, Object object, boolean isCache, Object tag) {
                super.onSuccess(requestCode, object, isCache, tag);
                // The result object is cast to NetResult, so a success payload of any other type
                // throws ClassCastException here.
                callback.onSuccess(requestCode, (NetResult) object, isCache, tag);
            }

            @Override
            protected void onFailure(int requestCode, int errorCode, Throwable error, Object tag) {
                super.onFailure(requestCode, errorCode, error, tag);
                callback.onFailure(requestCode, errorCode, error, tag);
            }
        };
    }

    /**
     * Returns null by default, as in HRBaseActivity; subclasses override it to receive network results.
     */
    protected KmNetworkCallback initNetworkCallback() {
        return null;
    }

    protected <T> void requestPost(int requestCode, String url, String paramsJson, Object tag) {
        final KmNetworkCallback callback = initNetworkCallback();
        // POST uses method code 1 and sends paramsJson as the body. URL params come from the
        // callback, or are null when there is none.
        request(1, requestCode, url, callback == null ? null : callback.getUrlParams(requestCode), paramsJson, tag);
    }

    protected <T> void requestGet(int requestCode, String url, Object tag) {
        final KmNetworkCallback callback = initNetworkCallback();
        // GET uses method code 0 and sends no body.
        request(0, requestCode, url, callback == null ? null : callback.getUrlParams(requestCode), null, tag);
    }

    @Override
    public void onSuccess(int requestCode, NetResult result, boolean isCache, Object tag) {

    }

    @Override
    public void onFailure(int requestCode, int errorCode, Throwable error, Object tag) {

    }

    @Override
    public Map<String, String> getUrlParams(int requestCode) {
        // Same parameters as the activity: vcode from the device info and systemType fixed at "1".
        Map<String, String> params = new HashMap<>();
        params.put("vcode", String.valueOf(HRApplication.deviceInfo.vCode));
        params.put("systemType", "1");
        return params;
    }

    //region 广播相关
    private class HrBroadcastReceiver extends BroadcastReceiver {
        /**
         * Holds the fragment directly; the null check only covers a null constructor argument.
         */
        private HRBaseFragment fragment = null;

        public HrBroadcastReceiver(HRBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment != null) {
                fragment.onReceive(context, intent);
            }
        }
    }

    public void onReceive(Context context, Intent intent) {

    }

    public void registerBroadcastReceiver(String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        HrBroadcastReceiver receiver = new HrBroadcastReceiver(this);
        receivers.add(receiver);
        // Registered on the host activity, so the fragment must be attached; the receiver is
        // tracked for unRegisterBroadcastReceiver.
        getActivity().registerReceiver(receiver, filter);
    }

    public void registerBroadcastReceiver(String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        HrBroadcastReceiver receiver = new HrBroadcastReceiver(this);
        receivers.add(receiver);
        getActivity().registerReceiver(receiver, filter);
    }

    public void unRegisterBroadcastReceiver() {
        for (HrBroadcastReceiver receiver : receivers) {
            // Must run while attached to the same activity that registered the receivers.
            getActivity().unregisterReceiver(receiver);
        }
        receivers.clear();
    }
    //endregion

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled after disposing so a later getCompositeDisposable creates a new container.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    public CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    protected final int getResColor(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Marshmallow and later the themed overload is used, with a null theme.
            return getResources().getColor(colorId, null);
        } else {
            return getResources().getColor(colorId);
        }
    }

    // 自定义Loading dialog
    protected void showCustomDialog() {
        if (mProgressDialog == null) {
            // The dialog uses the host activity as its context.
            mProgressDialog = new SSLoadingDialog(getActivity(), R.style.dialog);
        }
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();
    }

    protected void showCustomDialog(boolean cancle) {
        if (mProgressDialog == null) {
            mProgressDialog = new SSLoadingDialog(getActivity(), R.style.dialog);
        }
        mProgressDialog.setCanceledOnTouchOutside(cancle);
        mProgressDialog.show();
    }

    protected void showCustomDialog(boolean cancleTouch, String tips, boolean cancle) {
        if (mProgressDialog == null) {
            mProgressDialog = new SSLoadingDialog(getActivity(), R.style.dialog);
        }
        mProgressDialog.setCanceledOnTouchOutside(cancleTouch);
        mProgressDialog.setCancelable(cancle);
        // Only this overload avoids calling show on an already visible dialog.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show(tips);
        }
    }

    protected void dismissCustomDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so the next show creates a new dialog.
            mProgressDialog = null;
        }
    }
}
