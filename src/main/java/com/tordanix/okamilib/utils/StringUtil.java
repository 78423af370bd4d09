package com.tordanix.okamilib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * <p>字符串工具类
 */
public class StringUtil {

    /**
     * 组装请求地址: appends the params as a UTF-8 encoded query string, after "&" when the url
     * already holds a query. An empty map leaves the url unchanged.
     */
    public static String getGenerateUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        // true only when the url has no "?", so the query gets exactly one "?". Example: "a?x=1"
        // with {y=2} gives "a?x=1&y=2".
        boolean first = !url.contains("?");
        // Parameters appear in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(first ? "?" : "&");
            first = false;
            try {
                // Form encoding (a space becomes "+"). A null key or value throws
                // NullPointerException.
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this branch is not reached in practice.
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
