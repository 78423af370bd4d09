/*
 * OkHttp interceptor that adds the stored session cookie and token header to outgoing requests
 * that do not already carry a Cookie header.
 */
package com.selvetra.ixreto.network;

import android.text.TextUtils;

import com.selvetra.ixreto.manager.AppManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ReadCookieInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String header = chain.request().header("Cookie");
        // A request that already has a Cookie header passes through unchanged, so neither SESSION
        // nor ZrappToken is added to it.
        if (TextUtils.isEmpty(header)) {
            Request.Builder builder = chain.request().newBuilder();
            String sessionId = AppManager.shared.sessionId;
            // Each header is added only when its stored value is non-empty, so a request made
            // before any session exists goes out without them.
            if (!TextUtils.isEmpty(sessionId)) {
                builder.addHeader("Cookie", "SESSION=" + sessionId);
            }
            String tokenId = AppManager.shared.tokenId;
            if (!TextUtils.isEmpty(tokenId)) {
                builder.addHeader("ZrappToken", tokenId);
            }
            return chain.proceed(builder.build());
        } else {
            return chain.proceed(chain.request());
        }

    }
}
