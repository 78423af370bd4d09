// Plain stand-in for the LeChange open SDK (a camera cloud service, not rebuilt): lets the app's code run.
package com.lechange.opensdk.api.client;

public abstract class BaseRequest {

    // 请求体（JSON）
    public abstract String getBody();
}
