package com.tordanix.okamilib.network;

import java.util.Map;

/**
 * <p>网络框架封装类的抽象类
 */
public abstract class BaseNetManager {

    /**
     * Integer request types; GET through PATCH hold the same values as Volley's Request.Method,
     * and request() passes them straight into the Volley request.
     */
    public interface Method {
        // 已过时状态，更换get与post的设置方式为int
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    /**
     * 请求
     *
     * @param method     获取方式 GET/POST/PUT/DELETE/HEAD/OPTIONS/TRACE/PATCH
     *
     * @param what       请求一级标签
     * @param url        请求地址
     * @param params     请求参数
     * @param body       请求主体 表单除外
     * @param param      请求二级标签 结果回调方法中可对此标签区分
     */
    public abstract void request(int method, int what,
                                 String url,
                                 Map<String, String> params,
                                 String body, Object param);

    /**
     * 取消所有队列任务
     */
    public abstract void onDestroy();

    /**
     * Headers sent with every non-GET request; returning null falls back to Volley's default
     * headers.
     */
    protected abstract Map<String, String> getRequestHeaders();
    protected abstract String getRequestUrl(String url);
    protected abstract void onSuccess(int what, Object response, boolean c, Object param);
    protected abstract void onFailure(int what, int errStatus, Throwable ex, Object param);
    /**
     * Runs on Volley's worker thread while the response is parsed; a null result makes the request
     * report failure instead of success.
     */
    protected abstract Object handleResult(String response);
}
