/*
 * Parses JSON into a given class with one shared Gson instance, which Gson allows across threads.
 */
package com.selvetra.ixreto.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    /**
     * json 字符串转对象；null 或空串得到 null，格式不对时抛出 JsonSyntaxException
     */
    public static <T> T getString2Cls(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
