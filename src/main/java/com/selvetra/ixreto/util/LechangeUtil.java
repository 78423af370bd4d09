/*
 * Sends pan-tilt-zoom commands to a camera through the Lechange open SDK. AsynControlPtz turns a
 * ChannelPTZInfo into a ControlPTZ request and queues it on TaskPoolHelper, where the private
 * request method sends it and sorts the outcome into a RetObject code and message. One shared
 * instance is reached through getInstance.
 */
package com.selvetra.ixreto.util;

import android.util.Log;

import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.api.bean.ControlPTZ;
import com.lechange.opensdk.api.client.BaseRequest;
import com.lechange.opensdk.api.client.BaseResponse;
import com.selvetra.ixreto.model.ChannelPTZInfo;

public class LechangeUtil {
    public final static String tag = "LCOpenSDK_Demo_Business";
    public final class HttpCode {
        // 200 : get the request successfully
        public final static int SC_OK = 200;
        // 400 : bad request
        public final static int Bad_Request = 400;
        // 401: unauthorized
        public final static int Unauthorized = 401;
        // 403: the request is forbidden
        public final static int Forbidden = 403;
        // 404: the request is not exist
        public final static int Not_Found = 404;
        // 412 : precondition failed
        public final static int Precondition_Failed = 412;
        // 500: Internal Server Error of the platform
        public final static int Internal_Server_Error = 500;
        // 503：Service unavailable
        public final static int Service_Unavailable = 503;
    }

    /**
     * The holder class is initialized only on the first getInstance call, so the JVM creates the
     * instance lazily and once.
     */
    private static class Instance {
        static LechangeUtil instance = new LechangeUtil();
    }

    public static LechangeUtil getInstance() {
        return Instance.instance;
    }


    /**
     * Result of one call: mErrorCode 0 means success, and resp holds the raw response, or null if
     * the call threw before returning.
     */
    public static class RetObject {
        public int mErrorCode;
        public String mMsg;
        public Object resp;

        public RetObject() {
            mErrorCode = 0;
        }
    }

    public void AsynControlPtz(final String deviceId, ChannelPTZInfo info, String token) {
        String durationStr = null;
        String operation = "";
        // These defaults are sent unless a Move direction changes one; e.g. Move Left with Short
        // duration sends h=-5, v=0, z=1 and duration "200".
        double z = 1;
        int v = 0;
        int h = 0;
        if (info.getOperation() == ChannelPTZInfo.Operation.Move) {
            operation = "move";
            // Forever and Long both map to "last"; any other duration leaves durationStr null, as
            // does Locate.
            if (info.getDuration() == ChannelPTZInfo.Duration.Forever
                    || info.getDuration() == ChannelPTZInfo.Duration.Long) {
                durationStr = "last";
            } else if (info.getDuration() == ChannelPTZInfo.Duration.Generral) {
                durationStr = "500";
            } else if (info.getDuration() == ChannelPTZInfo.Duration.Short) {
                durationStr = "200";
            }

            if (info.getDirection() == ChannelPTZInfo.Direction.Left) {
                h = -5;
            } else if (info.getDirection() == ChannelPTZInfo.Direction.Right) {
                h = 5;
            } else if (info.getDirection() == ChannelPTZInfo.Direction.Up) {
                v = 5;
            } else if (info.getDirection() == ChannelPTZInfo.Direction.Down) {
                v = -5;
            } else if (info.getDirection() == ChannelPTZInfo.Direction.ZoomIn) {
                z = 0.5;
            } else if (info.getDirection() == ChannelPTZInfo.Direction.ZoomOut) {
                z = 1.5;
            }
        } else if (info.getOperation() == ChannelPTZInfo.Operation.Locate) {
            operation = "locate";
        } else if (info.getOperation() == ChannelPTZInfo.Operation.Stop) {
            // Stop is sent as a move of duration "100" with v, h and z left at their defaults.
            operation = "move";
            durationStr = "100";
        }
        final ControlPTZ req = new ControlPTZ();
        req.data.token = token;
        req.data.operation = operation;
        req.data.v = v;
        req.data.duration = durationStr;
        req.data.h = h;
        req.data.z = z;
        req.data.channelId = "0";
        req.data.deviceId = deviceId;

        // The request runs on the task pool instead of the calling thread, and its RetObject is
        // dropped, so callers see no result.
        TaskPoolHelper.addTask(new TaskPoolHelper.RunnableTask("real") {
            @Override
            public void run() {
                request(req);
            }
        });
    }

    private RetObject request(BaseRequest req) {
        // The 15000 timeout is passed unchanged to LCOpenSDK_Api.request.
        return request(req, 15000);
    }

    private RetObject request(BaseRequest req, int overtime) {
        RetObject result = new RetObject();
        BaseResponse resp = null;
        try {
            resp = LCOpenSDK_Api.request(req, overtime);
            // Codes: 2 when HTTP is 200 but the API code is not "0", 1 for any other HTTP status,
            // -1000 when anything throws. mMsg carries the business code and message even on
            // success.
            if (resp.getCode() == HttpCode.SC_OK) {
                if (!resp.getApiRetCode().equals("0")) {
                    result.mErrorCode = 2;
                }
                result.mMsg = "business errorcode: " + resp.getApiRetCode() + ", error msg: " + resp.getApiRetMsg();
            } else {
                result.mErrorCode = 1;
                result.mMsg = "HTTP errorcode: " + resp.getCode() + ", error msg: " + resp.getDesc();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.mErrorCode = -1000;
            result.mMsg = "inner errorcode : -1000,"
                    + " error msg: " + e.getMessage();
            Log.d(tag, req.getBody() + result.mMsg);
        }
        result.resp = resp;
        return result;
    }
}
