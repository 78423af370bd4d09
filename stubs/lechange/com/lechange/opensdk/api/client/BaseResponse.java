// Plain stand-in for the LeChange open SDK (a camera cloud service, not rebuilt): lets the app's code run.
package com.lechange.opensdk.api.client;

public class BaseResponse {
    private final int code;
    private final String desc;
    private final String apiRetCode;
    private final String apiRetMsg;

    public BaseResponse(int code, String desc, String apiRetCode, String apiRetMsg) {
        this.code = code;
        this.desc = desc;
        this.apiRetCode = apiRetCode;
        this.apiRetMsg = apiRetMsg;
    }

    // HTTP 状态码
    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    // 业务返回码，"0" 为成功
    public String getApiRetCode() {
        return apiRetCode;
    }

    public String getApiRetMsg() {
        return apiRetMsg;
    }
}
