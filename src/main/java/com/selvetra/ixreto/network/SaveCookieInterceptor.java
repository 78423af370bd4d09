/*
 * OkHttp interceptor that reads each response's Set-Cookie headers, stores the value of the first
 * SESSION cookie in AppManager and calls freshSession.
 */
package com.selvetra.ixreto.network;

import android.text.TextUtils;

import com.selvetra.ixreto.manager.AppManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SaveCookieInterceptor implements Interceptor {
    private static final String tag = "SaveCookieInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);

        HttpUrl httpUrl = response.request().url();
        // Responses to URLs containing /user/login are returned unchanged, so any session they set
        // is not stored by this interceptor.
        if (httpUrl.toString().contains("/user/login")) {
            return response;
        }
        if (response.headers("Set-Cookie").isEmpty()) {
            return response;
        }
        String sessionId = null;
        for (String header : response.headers("Set-Cookie")) {
            if (!header.contains("SESSION=")) {
                continue;
            }
            // 8 is the length of "SESSION="; for example, "SESSION=abc123; Path=/" yields abc123
            // after the cut at the first semicolon.
            sessionId = header.substring(header.indexOf("SESSION=") + 8);
            if (sessionId.contains(";")) {
                sessionId = sessionId.substring(0, sessionId.indexOf(";"));
            }
            break;
        }
        // An empty value, as from "SESSION=;", leaves the stored session unchanged.
        if (!TextUtils.isEmpty(sessionId)) {
            AppManager.shared.sessionId = sessionId;
            AppManager.shared.freshSession();
        }
        return response;
    }
}
