package com.tordanix.okamilib.network;

import java.util.Map;

/**
 * <p>Volley请求结果: the HTTP status and headers with the object that handleResult made of the
 * body (null when it could not be parsed).
 */
public class KmResponse {
    public final int statusCode;
    /**
     * An Object; the reader casts it to the type that handleResult produced.
     */
    public final Object data;
    public final Map<String, String> headers;
    public final boolean notModified;
    public final long networkTimeMs;

    public KmResponse(int statusCode, Object data, Map<String, String> headers,
                      boolean notModified, long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data;
        // Stored as given, not copied.
        this.headers = headers;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }
}
