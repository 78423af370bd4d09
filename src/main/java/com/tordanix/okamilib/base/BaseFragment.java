package com.tordanix.okamilib.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tordanix.okamilib.network.BaseNetManager;

import java.util.Map;

/**
 * <p>Fragment基类: onCreateView inflates through initLayout and binds every @ViewInject field and
 * @OnClick method of the subclass, so a subclass can use its views right after
 * super.onCreateView.
 */
public abstract class BaseFragment extends Fragment {

    private BaseNetManager netManager = null;

    /**
     * 加载布局, returns the fragment's root view.
     */
    protected abstract View initLayout(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is both the fragment's root and the search root for injection.
        View view = initLayout(inflater, container);
        // Ids are looked up only in this fragment's own layout.
        BaseActivity.injectViews(this, BaseFragment.class, view);
        return view;
    }

    /**
     * 网络请求管理, none by default; asked for on the first request.
     */
    protected BaseNetManager initNetwork() {
        return null;
    }

    /**
     * 请求, see BaseNetManager.request; nothing is sent when initNetwork gives no manager.
     */
    protected void request(int method, int what, String url, Map<String, String> params,
                           String body, Object param) {
        if (netManager == null) {
            // initNetwork is asked again on every request for as long as it returns null.
            netManager = initNetwork();
        }
        if (netManager != null) {
            netManager.request(method, what, url, params, body, param);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消所有队列任务
        if (netManager != null) {
            netManager.onDestroy();
            // Cleared, so a later request asks initNetwork for a new manager.
            netManager = null;
        }
    }
}
