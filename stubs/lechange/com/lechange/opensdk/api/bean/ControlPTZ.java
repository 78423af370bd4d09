// Plain stand-in for the LeChange open SDK (a camera cloud service, not rebuilt): lets the app's code run.
package com.lechange.opensdk.api.bean;

import com.lechange.opensdk.api.client.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云台控制请求
 */
public class ControlPTZ extends BaseRequest {
    public final RequestData data = new RequestData();

    public static class RequestData {
        public String token;
        public String deviceId;
        public String channelId;
        public String operation;
        public String duration;
        public int h;
        public int v;
        public double z;
    }

    @Override
    public String getBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", data.token);
            params.put("deviceId", data.deviceId);
            params.put("channelId", data.channelId);
            params.put("operation", data.operation);
            params.put("duration", data.duration);
            params.put("h", data.h);
            params.put("v", data.v);
            params.put("z", data.z);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
}
