/*
 * Static factories build the request parameter maps for paging, login, SMS codes, phone and
 * identity verification, password reset, registration, attendance and review calls, and a Builder
 * makes ad hoc maps. Every factory call creates a new HashMap, so callers can change the result
 * freely. Object-valued maps carry ints boxed as Integer. Optional fields are left out rather than
 * sent empty, but the test differs by method: some check for null or empty, others only for null.
 */
package com.selvetra.ixreto.network;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NetParams {
    public static Map<String, Object> page(int page, int size) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", size);
        return params;
    }

    public static Map<String, String> login(String phone, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", pwd);
        return params;
    }

    /**
     * validate is added only when it is neither null nor empty, while phone and type are always
     * set, even when phone is null.
     */
    public static Map<String, Object> getSmsCode(String phone, String validate, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        if (!TextUtils.isEmpty(validate)) {
            params.put("validate", validate);
        }
        params.put("type", type);
        return params;
    }

    public static Map<String, String> findPwdVerifyPhone(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        return params;
    }

    /**
     * Unlike getSmsCode, idCard and cerNumber are left out only when null, so an empty string is
     * still sent under its key.
     */
    public static Map<String, Object> finPwdVerifyIdentity(String userId, int userType, String phone,
                                                           String resetToken, String idCard, String cerNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("userType", userType);
        params.put("phone", phone);
        params.put("resetToken", resetToken);
        if (idCard != null) {
            params.put("idCard", idCard);
        }
        if (cerNumber != null) {
            params.put("cerNumber", cerNumber);
        }
        return params;
    }

    public static Map<String, String> findPwdResetPwd(String phone, String userId, String resetToken2, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("userId", userId);
        params.put("resetToken2", resetToken2);
        params.put("password", pwd);
        return params;
    }

    /**
     * realName is sent under the key username and only when it is non-empty; the other four keys
     * are always set.
     */
    public static Map<String, Object> register(String realName, String pwd, String phone, String code, int type) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(realName)) {
            params.put("username", realName);
        }
        params.put("phone", phone);
        params.put("code", code);
        params.put("type", type);
        params.put("password", pwd);
        return params;
    }

    public static Map<String, Object> getAttendanceZbf(String projectId) {
        Map<String, Object> params = new HashMap<>();
        params.put("projectId", projectId);
        return params;
    }

    /**
     * billIds goes under the key id and summary under comment, whereas contractReview keeps
     * summary under its own name.
     */
    public static Map<String, Object> fundReview(String billIds, String summary) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", billIds);
        params.put("comment", summary);
        return params;
    }

    public static Map<String, Object> contractReview(String id, String summary) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("summary", summary);
        return params;
    }

    public static class Builder {
        private Map<String, Object> params;

        public Builder() {
            params = new HashMap<>();
        }

        /**
         * A null value is skipped, so its key stays absent; adding the same key again replaces the
         * earlier value.
         */
        public Builder addParam(String key, Object value) {
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        /**
         * Returns the builder's own map, so later addParam calls on this builder also change a map
         * already handed out.
         */
        public Map<String, Object> create() {
            return params;
        }
    }

}
