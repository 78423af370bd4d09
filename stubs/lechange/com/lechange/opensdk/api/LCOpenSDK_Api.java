// Plain stand-in for the LeChange open SDK (a camera cloud service, not rebuilt): lets the app's code run.
package com.lechange.opensdk.api;

import com.lechange.opensdk.api.client.BaseRequest;
import com.lechange.opensdk.api.client.BaseResponse;

import java.io.IOException;

/**
 * 乐橙开放平台在这里连不上：每个请求都以异常结束。
 */
public class LCOpenSDK_Api {
    private static String host;

    public static void setHost(String host) {
        LCOpenSDK_Api.host = host;
    }

    public static BaseResponse request(BaseRequest req, int timeout) throws IOException {
        throw new IOException("无法连接乐橙开放平台 " + host);
    }
}
