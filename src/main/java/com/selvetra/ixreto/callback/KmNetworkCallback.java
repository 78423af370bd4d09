package com.selvetra.ixreto.callback;

import com.selvetra.ixreto.entry.NetResult;

import java.util.Map;

/**
 * Receives the results of requests sent through HRNetManager; requestCode and tag are the ones
 * the request was sent with.
 */
public interface KmNetworkCallback {

    /**
     * requestCode and tag come back unchanged, so one callback can tell several requests apart.
     */
    void onSuccess(int requestCode, NetResult result, boolean isCache, Object tag);

    void onFailure(int requestCode, int errorCode, Throwable error, Object tag);

    /**
     * Query parameters added to the url of the request with this requestCode.
     */
    Map<String, String> getUrlParams(int requestCode);
}
