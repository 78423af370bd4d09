/*
 * Wraps a Volley JSON request so that the raw reply body is decoded into text, handed to the
 * owning BaseNetManager's handleResult, and returned as a KmResponse that also carries the status
 * code, headers, not-modified flag and network time. Parsing runs on the manager passed in at
 * construction, so that manager must be non-null for any reply to be turned into a result.
 */
package com.tordanix.okamilib.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

/**
 * <p>自定义Volley包装网络请求类
 */
public class KmRequest extends JsonRequest<KmResponse> {

    /**
     * Supplies handleResult, which turns the decoded body into the data object stored in
     * KmResponse.
     */
    private BaseNetManager netManager;

    public KmRequest(int method, String url, String requestBody, BaseNetManager netManager,
                      Response.Listener<KmResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        this.netManager = netManager;
    }

    public KmRequest(String url, BaseNetManager netManager,
                     Response.Listener<KmResponse> listener, Response.ErrorListener errorListener) {
        // A bodiless GET request.
        this(Request.Method.GET, url, null, netManager, listener, errorListener);
    }

    @Override
    protected Response<KmResponse> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Fallback when the header charset is not supported: decode with the platform default
            // charset.
            parsed = new String(response.data);
        }
        // Returns success even when handleResult gives null; VolleyNetManager treats null data as
        // a failure.
        return Response.success(new KmResponse(
                response.statusCode,
                netManager.handleResult(parsed),
                response.headers,
                response.notModified,
                response.networkTimeMs
        ), HttpHeaderParser.parseCacheHeaders(response));
    }
}
