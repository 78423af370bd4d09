package com.selvetra.ixreto.manager;

import android.content.Context;
import android.text.TextUtils;

import com.tordanix.okamilib.network.VolleyNetManager;
import com.tordanix.okamilib.utils.ConvertUtil;
import com.selvetra.ixreto.entry.NetResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley requests of the app: they carry the login session like the Retrofit client does, and
 * every reply body is read as a NetResult.
 */
public class HRNetManager extends VolleyNetManager {

    public HRNetManager(Context ctx) {
        super(ctx);
    }

    /**
     * The session cookie and token of the current login, the same headers ReadCookieInterceptor
     * adds to Retrofit requests; each only when set.
     */
    public static Map<String, String> getDefaultRequestHeaders() {
        // A new map is built for every request, so a login or logout applies to the next request
        // sent.
        Map<String, String> headers = new HashMap<>();
        String sessionId = AppManager.shared.sessionId;
        if (!TextUtils.isEmpty(sessionId)) {
            // Sent as "SESSION=<id>". A null or empty id sends no Cookie header at all.
            headers.put("Cookie", "SESSION=" + sessionId);
        }
        String tokenId = AppManager.shared.tokenId;
        if (!TextUtils.isEmpty(tokenId)) {
            // Same rule as the cookie: no header when the token is null or empty.
            headers.put("ZrappToken", tokenId);
        }
        return headers;
    }

    @Override
    protected Map<String, String> getRequestHeaders() {
        return getDefaultRequestHeaders();
    }

    /**
     * Callers pass full urls (see HRBaseActivity.getFullAction).
     */
    @Override
    protected String getRequestUrl(String url) {
        // Returned unchanged; a relative path is not completed here.
        return url;
    }

    @Override
    protected void onSuccess(int what, Object response, boolean c, Object param) {
    }

    @Override
    protected void onFailure(int what, int errStatus, Throwable ex, Object param) {
    }

    /**
     * A body that is not a NetResult gives null, which the request reports as a failure.
     */
    @Override
    protected Object handleResult(String response) {
        return ConvertUtil.string2Object(response, NetResult.class);
    }
}
