package com.tordanix.okamilib.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tordanix.okamilib.utils.CommonUtil;
import com.tordanix.okamilib.utils.StringUtil;

import java.util.Map;
import java.util.zip.DataFormatException;

/**
 * <p>Volley封装业务网络请求抽象类
 */
public abstract class VolleyNetManager extends BaseNetManager{
    /**
     * Settings for every request from every instance: a 15 second timeout with Volley's default retry
     * count and backoff. Each request gets a fresh policy with its timeout, since a policy keeps the
     * retry count and timeout of the request it serves. Changing it affects all managers.
     */
    public static RetryPolicy retryPolicy = new DefaultRetryPolicy(15 * 1000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /** A policy of its own for one request, with retryPolicy's timeout. */
    public static RetryPolicy newRetryPolicy() {
        return new DefaultRetryPolicy(retryPolicy.getCurrentTimeout(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    private RequestQueue requestQueue = null;

    /**
     * Each instance owns its own queue; onDestroy stops it and drops it, so the instance cannot
     * send requests after that.
     */
    public VolleyNetManager(Context ctx) {
        requestQueue = Volley.newRequestQueue(ctx);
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
    @Override
    public void request(final int method, final int what,
                        String url,
                        Map<String, String> params,
                        final String body, final Object param) {
        // Invalid input is reported through onFailure with status -1 and never throws, so callers
        // always get exactly one callback.
        if (CommonUtil.isEmpty(url)) {
            // 请求无路由时响应此错误
            onFailure(what, -1, new Exception("Url is Empty!"), param);
            return;
        }
        // An empty map is accepted; only null is rejected.
        if (params == null) {
            onFailure(what, -1, new Exception("Url params is Empty!"), param);
            return;
        }

        // 组装请求地址
        url = StringUtil.getGenerateUrl(getRequestUrl(url), params);

        KmRequest request = new KmRequest(
                method,
                url,
                body,
                this,
                new Response.Listener<KmResponse>() {
                    // A 2xx response whose handleResult returned null is reported as
                    // DataFormatException with status -1.
                    @Override
                    public void onResponse(KmResponse kmResponse) {
                        if (kmResponse.data != null) {
                            onSuccess(what, kmResponse.data, false, param);
                        } else {
                            onFailure(what, -1, new DataFormatException(), param);
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Status is -1 when no HTTP response arrived, such as a timeout or no
                    // connection. The cause may be null, because a VolleyError does not always
                    // wrap another exception.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onFailure(
                                what,
                                volleyError.networkResponse == null ? -1 : volleyError.networkResponse.statusCode,
                                volleyError.getCause(),
                                param);
                    }
                }) {
            // GET requests never get the custom headers; they always use Volley's defaults.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = getRequestHeaders();
                if (method == Method.GET || headers == null) {
                    return super.getHeaders();
                }
                return headers;
            }
        };

        // Tags with what, but onDestroy cancels every request, not only those with a given tag.
        request.setTag(what);
        request.setRetryPolicy(newRetryPolicy());
        // Caching is off, so each call goes to the network even if the server sends cache headers.
        request.setShouldCache(false);

        requestQueue.add(request);
    }

    /**
     * 取消所有队列任务
     */
    @Override
    public void onDestroy() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        requestQueue.stop();
        requestQueue = null;
    }
}
